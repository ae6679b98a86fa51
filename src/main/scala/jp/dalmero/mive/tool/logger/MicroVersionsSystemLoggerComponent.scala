/*
 * Stackable trait that wraps a MicroVersionsSystem's commit and toggle in begin/end trace logging
 * under the module name "MicroVersionsSystem".
 */
package jp.dalmero.mive
package tool
package logger

import diff.Diff;
import micro_versions.MicroVersionsSystemComponent;

trait MicroVersionsSystemLoggerComponent[V] extends MicroVersionsSystemComponent[V] {
  trait MicroVersionsSystemLogger extends MicroVersionsSystem with Logger {
    /**
     * Abstract override requires mixing in after a concrete commit; super's result passes through
     * unchanged.
     */
    abstract override def commit(diff: Diff[V]): Unit = trace(super.commit(diff))("diff")
    abstract override def toggle(fragment: Fragment): Set[Operation] = trace(super.toggle(fragment))("toggle")

    override protected[this] def loggerModuleName: String = "MicroVersionsSystem"
  }
}
