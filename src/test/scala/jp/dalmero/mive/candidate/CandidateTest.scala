/*
 * Builds a component with four commits made at 1000, 2000, 3000 and 4000 ms: the first inserts
 * "aaa bbb ccc", and each later one replaces one word in turn. The tests check that the dimension
 * evaluator scores a later fragment above an earlier one, and that the operation predictor limits
 * how many operations it returns.
 */
package jp.dalmero.mive.candidate

import java.util.Date
import org.junit.Test
import org.junit.Assert._

import jp.dalmero.mive.MiveComponent
import jp.dalmero.mive.diff.{Delta, Diff}

class CandidateTest {
  /** Three word replacements, each later than the one before, over a first commit. */
  private[this] val component = new MiveComponent
  import component._
  microVersionsSystem.commit(new Date(1000))(Diff(Set(Delta(0, "", "aaa bbb ccc"))))
  microVersionsSystem.commit(new Date(2000))(Diff(Set(Delta(0, "aaa", "xxx"))))
  microVersionsSystem.commit(new Date(3000))(Diff(Set(Delta(4, "bbb", "yyy"))))
  microVersionsSystem.commit(new Date(4000))(Diff(Set(Delta(8, "ccc", "zzz"))))
  /**
   * Fragments are matched to log edits through their original edit; older is the replacement of
   * "aaa" and latest is the replacement of "ccc".
   */
  private[this] val Seq(_, older, _, latest) = seqHistory.log.map { edit =>
    microVersionsSystem.fragments.find(_.originalEdit == edit).get
  }

  @Test def aRecentFragmentScoresHigherThanAnOldOne(): Unit = {
    val scores = dimensionEvaluator.evaluate()
    assertTrue(scores(latest) > scores(older))
  }

  @Test def fragmentsOfOneTimeScoreAsTheLatest(): Unit = {
    val single = new MiveComponent
    single.microVersionsSystem.commit(new Date(1000))(Diff(Set(Delta(0, "", "aaa"))))
    // A lone fragment gets the score 0.5.
    assertEquals(Seq(0.5), single.dimensionEvaluator.evaluate().values.toSeq)
  }

  @Test def predictKeepsToTheMaximumNumberOfSeeds(): Unit = {
    // With a limit of 1, only the latest fragment is used; its result undoes "zzz" back to "ccc"
    // and leaves "xxx yyy" as they are.
    val one = operationPredictor.predict(null)(1)
    assertEquals(Set(latest), one.map(_.fragment))
    assertEquals("xxx yyy ccc".toSeq, one.head.result)
    assertEquals(2, operationPredictor.predict(null)(2).size)
  }
}
