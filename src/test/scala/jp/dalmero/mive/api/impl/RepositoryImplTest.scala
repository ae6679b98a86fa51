/*
 * Drives RepositoryImpl through its string command entry point, in a fresh temporary directory
 * holding a three-line a.txt. JUnit builds a new instance for each test, so every test starts from
 * an unopened file with no history. The helpers send JSON and parse the JSON reply.
 * openAndCommitTwice commits "brown" to "red" and then "dog" to "cat", so a search for "brown"
 * finds a candidate that restores the first change. The line count of a.txt.uvs is used as a
 * measure of the history: one line after Open, two after one Commit.
 */
package jp.dalmero.mive.api.impl

import java.nio.file.Files
import org.junit.Test
import org.junit.Assert._
import scala.io.Source
import spray.json._
import spray.json.DefaultJsonProtocol._

import jp.dalmero.mive.Settings

class RepositoryImplTest {
  private[this] val dir = Files.createTempDirectory("mive").toFile
  private[this] val file = new java.io.File(dir, "a.txt")
  private[this] val uvsFile = new java.io.File(dir, "a.txt.uvs")
  private[this] val original = "The quick brown fox\njumps over the lazy dog.\nThird line here.\n"
  private[this] val red = original.replace("brown", "red")
  private[this] val redCat = red.replace("dog", "cat")
  Files.write(file.toPath, original.getBytes("UTF-8"))

  private[this] val repository = new RepositoryImpl(dir)

  private[this] def request(command: String)(in: JsValue): JsValue =
    repository.applyFromJava(command, in.compactPrint).parseJson
  private[this] val fileName = JsString("a.txt")
  private[this] def fileJson(text: String) = JsObject("fileName" -> fileName, "text" -> JsString(text))
  private[this] def applyCandidate(id: String) =
    request("ApplyCandidate")(JsObject("file" -> fileJson(redCat), "id" -> JsString(id)))
  private[this] def read(f: java.io.File) = new String(Files.readAllBytes(f.toPath), "UTF-8")
  private[this] def failure(body: => Any): Throwable =
    try { body; null } catch { case e: Throwable => e }

  private[this] def openAndCommitTwice(): Unit = {
    request("Open")(fileName)
    request("Commit")(fileJson(red))
    request("Commit")(fileJson(redCat))
  }

  private[this] def update(textToSearch: Option[String]): JsObject = {
    val in = JsObject(Map("file" -> fileJson(redCat)) ++ textToSearch.map("textToSearch" -> JsString(_)))
    request("UpdateCandidates")(in).asJsObject
  }

  /** The id of the first focusable candidate and its readable diff, as (kind, text) pairs. */
  private[this] def focused(set: JsObject): (String, Seq[(String, String)]) = {
    // Each focusableList entry is a pair of an index into lists and a candidate id; the match
    // throws MatchError when the list is empty or shaped otherwise.
    val JsArray(Vector(JsArray(Vector(JsNumber(listIndex), JsString(id))), _*)) = set.fields("focusableList")
    val JsArray(lists) = set.fields("lists")
    val JsArray(elements) = lists(listIndex.toInt).asJsObject.fields("elements")
    // The backticked id matches only the element whose first item equals that id; get throws if
    // there is none.
    val words = elements.collectFirst { case JsArray(Vector(JsString(`id`), words)) => words }.get
    (id, words.convertTo[Seq[(String, String)]])
  }

  @Test def openReturnsTheTextAndReopenReplaysTheHistory(): Unit = {
    assertEquals(JsString(original), request("Open")(fileName).asJsObject.fields("text"))
    openAndCommitTwice()
    val (id, _) = focused(update(Some("brown")))
    applyCandidate(id)
    // The file is overwritten so that the reopen below can only get its text by replaying the
    // history.
    Files.write(file.toPath, "not the history".getBytes("UTF-8"))

    val reopened = new RepositoryImpl(dir).applyFromJava("Open", "\"a.txt\"").parseJson
    // Replaying gives the original text with only "dog" changed, because applying the candidate
    // restored "brown".
    assertEquals(JsString(original.replace("dog", "cat")), reopened.asJsObject.fields("text"))
  }

  @Test def commitWritesTheTextAndAddsToTheHistory(): Unit = {
    request("Open")(fileName)
    request("Commit")(fileJson(red))
    assertEquals(red, read(file))
    // One history line comes from Open and the second from this Commit.
    assertEquals(2, Source.fromFile(uvsFile).getLines.size)
    assertEquals(JsString(red), request("Open")(fileName).asJsObject.fields("text"))
  }

  @Test def saveWritesTheTextAndTheHistoryWithoutACommit(): Unit = {
    request("Open")(fileName)
    request("Save")(fileJson("Saved\n"))
    assertEquals("Saved\n", read(file))
    assertEquals(1, Source.fromFile(uvsFile).getLines.size)
    // Save changed the file but added no history, so Open still returns the original text.
    assertEquals(JsString(original), request("Open")(fileName).asJsObject.fields("text"))
  }

  @Test def updateCandidatesFocusesTheSearchedWord(): Unit = {
    openAndCommitTwice()
    val (_, words) = focused(update(Some("brown")))
    // The focused candidate undoes the first commit by deleting "red" and inserting "brown".
    assertEquals(Seq("Delete" -> "red", "Insert" -> "brown"), words)
    // With no search text there is nothing to focus, so the list is an empty array.
    assertEquals(JsArray(), update(None).fields("focusableList"))

    val max = Settings.candidate.numberOfMaxSearchResults.now
    // Settings is shared global state, so the finally block restores the limit for the other
    // tests; with a limit of 1, the search answers null.
    Settings.candidate.numberOfMaxSearchResults() = 1
    try assertEquals(JsNull, update(Some("brown")).fields("focusableList"))
    finally Settings.candidate.numberOfMaxSearchResults() = max
  }

  @Test def applyCandidateChangesTheTextAndAnswersTheLineDiff(): Unit = {
    openAndCommitTwice()
    val (id, _) = focused(update(Some("brown")))
    val answer = applyCandidate(id)
    assertEquals(original.replace("dog", "cat"), read(file))
    // The answer is a line diff at offset 0, the first line, going from the current text to the
    // restored one.
    assertEquals(
      """[{"offset":0,"original":"The quick red fox","revised":"The quick brown fox"}]""".parseJson,
      answer.asJsObject.fields("diff"))

    // An id that matches no candidate fails with an AssertionError.
    assertTrue(failure(applyCandidate("77")).isInstanceOf[AssertionError])
  }

  @Test def refusesUnknownCommandsOutsideNamesAndMissingFiles(): Unit = {
    // An unknown command, a name that leaves the directory, and a missing file each fail with a
    // different exception type.
    assertTrue(failure(request("Frobnicate")(fileName)).isInstanceOf[MatchError])
    assertTrue(failure(request("Open")(JsString("../x"))).isInstanceOf[IllegalArgumentException])
    assertTrue(failure(request("Open")(JsString("missing.txt"))).isInstanceOf[java.io.FileNotFoundException])
  }
}
