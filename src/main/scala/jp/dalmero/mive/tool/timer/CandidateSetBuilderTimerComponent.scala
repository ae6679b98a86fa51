/*
 * Stackable timing layer for candidate set building. Because build is an abstract override, the
 * trait must be mixed in after a concrete CandidateSetBuilder, and each call goes through
 * Timer.measure labelled build.
 */
package jp.dalmero.mive.tool.timer

import jp.dalmero.mive.util.Interval
import jp.dalmero.mive.candidate.{
  CandidateSet,
  CandidateSetBuilderComponent
}

trait CandidateSetBuilderTimerComponent extends CandidateSetBuilderComponent {

  trait CandidateSetBuilderTimer extends CandidateSetBuilder with Timer {
    override protected[this] def timerModuleName = "CandidateSetBuilder"

    abstract override def build(original: String)(textToSearch: Option[String])(screenRegion: Option[Interval]): CandidateSet = 
      measure(super.build(original)(textToSearch)(screenRegion))("build")
  }
}
