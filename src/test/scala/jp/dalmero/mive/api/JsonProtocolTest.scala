/*
 * Writes a Diff to JSON and reads it back through the same format, checking that the result is
 * equal. The char format is tested with an empty original and a newline inside the text, and the
 * line format with sequences of lines.
 */
package jp.dalmero.mive.api

import org.junit.Test
import org.junit.Assert._
import spray.json._

import jp.dalmero.mive.diff.{Delta, Diff}
import JsonProtocol._

class JsonProtocolTest {
  @Test def diffFormatsReadBackWhatTheyWrite(): Unit = {
    val diff = Diff(Set(Delta[Char](0, "ab", "c"), Delta[Char](5, "", "x\ny")))
    assertEquals(diff, diff.toJson(DiffFormat).convertTo[Diff[Char]](DiffFormat))
    val lineDiff = Diff(Set(Delta[String](1, Seq("a", "b"), Seq("c"))))
    assertEquals(lineDiff, lineDiff.toJson(LineDiffFormat).convertTo[Diff[String]](LineDiffFormat))
  }
}
