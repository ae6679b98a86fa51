/*
 * Checks the conversion between character indices and line and column points in a Document, and
 * what DiffBuilder returns. Within a line that changed, it gives word deltas; where the line count
 * differs, it gives line deltas. It also checks the hold, delete and insert sequence of a readable
 * diff.
 */
package jp.dalmero.mive.text

import org.junit.Test
import org.junit.Assert._

import jp.dalmero.mive.diff.{dwdiff, hdiff}

class TextTest {
  @Test def pointAndIndexAreInverse(): Unit = {
    val document = Document("ab\ncd\n")
    assertEquals(Seq("ab", "cd", ""), document.lines)
    assertEquals(Point(1, 1), document.point(4))
    // The loop includes the end index, 6, so the position just past the last newline also converts
    // back and forth.
    for (i <- 0 to document.string.length) assertEquals(i, document.index(document.point(i)))
  }

  @Test def diffBuilderGivesWordDeltasInAChangedLineAndLineDeltasWhereLineCountsDiffer(): Unit = {
    val builder = new DiffBuilder(hdiff[String], dwdiff)
    assertEquals(Diff(Set(Delta(DeltaType.Word, Point(1, 2), "b", "B"))),
      builder(Document("x\na b c\n"))(Document("x\na B c\n")))
    assertEquals(Diff(Set(Delta(DeltaType.Line, Point(1, 0), "", "new\n"))),
      builder(Document("a\nb\n"))(Document("a\nnew\nb\n")))
  }

  @Test def readableDiffHoldsDeletesThenInserts(): Unit = {
    assertEquals(
      ReadableDiff(Seq(DeltaPattern.Hold -> "the ", DeltaPattern.Delete -> "cat", DeltaPattern.Insert -> "dog", DeltaPattern.Hold -> " sat")),
      new ReadableDiffBuilder(dwdiff)("the cat sat")("the dog sat"))
  }
}
