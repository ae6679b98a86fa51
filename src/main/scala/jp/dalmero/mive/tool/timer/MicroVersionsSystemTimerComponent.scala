/*
 * Timing layer for the micro-versions system. Mixed over a concrete implementation, it passes
 * commit, toggle and apply, each under its own label, through Timer.measure while still returning
 * each result from super.
 */
package jp.dalmero.mive.tool.timer

import jp.dalmero.mive.diff.Diff
import jp.dalmero.mive.micro_versions.MicroVersionsSystemComponent

trait MicroVersionsSystemTimerComponent[V] extends MicroVersionsSystemComponent[V] {

  trait MicroVersionsSystemTimer extends MicroVersionsSystem with Timer {
    override protected[this] def timerModuleName = "MicroVersionsSystem"

    abstract override def commit(diff: Diff[V]): Unit = 
      measure(super.commit(diff))("commit")

    abstract override def toggle(fragment: Fragment): Set[Operation] = 
      measure(super.toggle(fragment))("toggle")

    abstract override def apply(operation: Operation): Unit = 
      measure(super.apply(operation))("apply")
  }
}
