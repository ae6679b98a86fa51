/*
 * Checks Interval and IntervalSet arithmetic, least-recently-used eviction in LruCache, and
 * rollback to a checkpoint. It also checks transitive reduction of a DirectedGraph and score
 * rescaling.
 */
package jp.dalmero.mive.util

import org.junit.Test
import org.junit.Assert._

class UtilTest {
  @Test def intervalsOverlapContainAndMerge(): Unit = {
    // Intervals are written as (start, length): (0, 4) covers 0 to 3 and (3, 2) covers 3 to 4, so
    // they share 3, while (0, 2) and (2, 2) only touch.
    assertTrue(Interval(0, 4) overlaps Interval(3, 2))
    assertFalse(Interval(0, 2) overlaps Interval(2, 2))
    assertTrue(Interval(0, 4) contains Interval(1, 3))
    assertFalse(Interval(0, 4) contains Interval(3, 2))
    val set = IntervalSet(Seq(Interval(7, 1), Interval(2, 3), Interval(0, 2), Interval(1, 1)))
    // (0, 2), (1, 1) and (2, 3) merge into 0 to 4, which is written as (0, 5); (7, 1) stays on its
    // own.
    assertEquals(Seq(Interval(0, 5), Interval(7, 1)), set.normalizedIntervals)
    // The size counts covered positions: 5 plus 1 gives 6.
    assertEquals(6, set.size)
    assertTrue(set contains Interval(1, 4))
    // (4, 4) covers 4 to 7, but 5 and 6 are not in the set.
    assertFalse(set contains Interval(4, 4))
  }

  @Test def lruCacheEvictsTheLeastRecentlyUsedEntry(): Unit = {
    val cache = new LruCache[String, Int](2)
    cache.put("a")(1); Thread.sleep(5)
    cache.put("b")(2); Thread.sleep(5)
    cache.get("a"); Thread.sleep(5)
    cache.put("c")(3)
    // Reading "a" makes it more recent than "b", so adding "c" evicts "b"; the sleeps give each
    // access a distinct time.
    assertEquals(Seq(Some(1), None, Some(3)), Seq("a", "b", "c").map(cache.get))
  }

  @Test def rollbackableVariableRollsBackToACheckpoint(): Unit = {
    val variable = RollbackableVariable(1)
    val checkpoint = variable.makeCheckpoint()
    variable.variable = 2
    variable.rollbackTo(checkpoint)
    assertEquals(1, variable.variable)
  }

  @Test def transitiveReductionDropsTheShortcut(): Unit = {
    val graph = DirectedGraph(Set("a", "b", "c"), Set("a" -> "b", "b" -> "c", "a" -> "c"))
    // The edge a to c is implied by a to b and b to c, so the reduction drops it.
    assertEquals(Set("a" -> "b", "b" -> "c"), graph.transitiveReduced().edges)
  }

  @Test def normalizeRescalesScores(): Unit = {
    // Each score is rescaled into the range 0 to 1: the minimum 2 becomes 0, the maximum 6 becomes
    // 1, and 4 becomes 0.5.
    assertEquals(Map("a" -> 0.0, "b" -> 0.5, "c" -> 1.0), EvaluationUtils.normalize(Map("a" -> 2.0, "b" -> 4.0, "c" -> 6.0))(0)(1))
    // A single score, which is both minimum and maximum, maps to 1.0.
    assertEquals(Map("a" -> 1.0), EvaluationUtils.normalize(Map("a" -> 3.0))(0)(1))
  }
}
