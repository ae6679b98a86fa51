/*
 * Read-only view of an edit fragment: its original and latest edits, times and status.
 */
package jp.dalmero.mive.micro_versions

import java.util.Date

trait Fragment[V, Edit <: jp.dalmero.mive.seq_history.Edit[V]] {
  def originalEdit: Edit
  def latestEdits: Set[Edit]
  def timeSet: Set[Date]
  def status: Status
  /**
   * The type check is erased, so any Enabled status counts, whatever its type arguments.
   */
  def isEnabled: Boolean = status.isInstanceOf[Enabled[_, _, _]]
}
