/*
 * Checks the histogram diff and the delimited-word diff by applying their output to the original
 * text. It also checks where word deltas fall, how Diff.applyTo patches the original, and how
 * DiffGroupBuilder merges deltas from several numbered versions of the same original.
 */
package jp.dalmero.mive.diff

import org.junit.Test
import org.junit.Assert._

class DiffTest {
  @Test def histogramAndWordDiffsAppliedToTheOriginalGiveTheRevised(): Unit = {
    val original = "a quick brown fox, jumps"
    val revised = "a slow brown cat; jumps high"
    assertEquals(revised.toSeq, hdiff[Char](original)(revised).applyTo(original))
    assertEquals(revised.toSeq, dwdiff(original)(revised).applyTo(original))
  }

  @Test def wordDeltasFallOnWholeWords(): Unit = {
    assertEquals(Seq(Delta(4, "cat", "dog")), dwdiff("the cat sat")("the dog sat").deltas)
    // Because '(' and ',' are delimiters, the changed word is just "b" at offset 4, not the whole
    // "a,b".
    assertEquals(Seq(Delta(4, "b", "c")), dwdiff("f(a,b)")("f(a,c)").deltas)
  }

  @Test def applyToPatchesEveryDelta(): Unit = {
    val diff = Diff(Set(Delta(0, "a", "x"), Delta(2, "c", "yz"), Delta(4, "", "!")))
    // All offsets refer to the original "abcd": "a" becomes "x" at 0, "c" becomes "yz" at 2, and
    // "!" is inserted at the end, offset 4.
    assertEquals("xbyzd!".toSeq, diff.applyTo("abcd"))
  }

  @Test def diffGroupBuilderMergesOverlappingAndAdjacentDeltas(): Unit = {
    val group = DiffGroupBuilder("abcdefgh".toSeq)(Map(
      1 -> Diff(Set(Delta(1, "b", "B"), Delta(6, "g", "G"))),
      2 -> Diff(Set(Delta(2, "c", "C"))),
      3 -> Diff(Set(Delta(1, "bc", "X")))))
    val first = group.deltas.minBy(_.offset)
    assertEquals(2, group.deltas.size)
    assertEquals("bc".toSeq, first.original)
    // The deltas over "b", "c" and "bc" overlap or touch, so they merge into one delta over "bc";
    // each version fills in the part it left unchanged, for example version 1 gives "B" followed
    // by "c".
    assertEquals(Map(1 -> Some("Bc".toSeq), 2 -> Some("bC".toSeq), 3 -> Some("X".toSeq)), first.revisedSeqs)
    // Version 2 has no change near "g", so its entry in that group is None.
    assertEquals(None, group.deltas.maxBy(_.offset).delta(2))
    val farApart = Diff(Set(Delta(0, "a", "A"), Delta(3, "d", "D"), Delta(6, "g", "G")))
    // Deltas with unchanged characters between them stay as three separate groups.
    assertEquals(3, DiffGroupBuilder("abcdefgh".toSeq)(Map(1 -> farApart)).deltas.size)
  }
}
