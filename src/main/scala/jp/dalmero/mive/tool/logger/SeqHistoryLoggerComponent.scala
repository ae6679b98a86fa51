/*
 * Stackable SeqHistory mixin that routes edit, revert and apply through the Logger's trace, each
 * labelled with its own method name under module SeqHistory.
 */
package jp.dalmero.mive.tool.logger

import jp.dalmero.mive.diff.Delta
import jp.dalmero.mive.seq_history._

trait SeqHistoryLoggerComponent[V] extends SeqHistoryComponent[V] {

  trait SeqHistoryLogger extends SeqHistory with Logger {

    /**
     * Each override delegates to super, so a concrete SeqHistory must be mixed in before this
     * trait to build an instance.
     */
    abstract override def edit(delta: Delta[V]) =
      trace(super.edit(delta))("edit")

    abstract override def revert(targets: Set[Edit]) =
      trace(super.revert(targets))("revert")

    abstract override def apply(operation: Operation[V]) =
      trace(super.apply(operation))("apply")

    protected[this] override def loggerModuleName = "SeqHistory"

  }

}
