/*
 * Stackable layer over SeqHistory that runs edit, revert and apply each inside Timer's measure
 * block, tagged with the method's name.
 */
package jp.dalmero.mive.tool.timer

import jp.dalmero.mive.seq_history.{Operation, SeqHistoryComponent}
import jp.dalmero.mive.diff.Delta

trait SeqHistoryTimerComponent[V] extends SeqHistoryComponent[V] {
 
  trait SeqHistoryTimer extends SeqHistory with Timer {
      
    override protected[this] def timerModuleName = "SeqHistory"

    /**
     * Each override delegates to super, so this trait must follow a concrete SeqHistory in the
     * mix-in order, or it will not compile.
     */
    abstract override def edit(delta: Delta[V]): Unit = measure {
      super.edit(delta)
    }("edit")

    abstract override def revert(targets: Set[Edit]): Operation[V] = measure {
      super.revert(targets)
    }("revert")

    abstract override def apply(operation: Operation[V]): Unit = measure {
      super.apply(operation)
    }("apply")
  }
}
