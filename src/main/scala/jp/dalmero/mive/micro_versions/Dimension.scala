/*
 * Models an axis of fragment choices with one selected entry.
 */
package jp.dalmero.mive.micro_versions

trait Dimension[V, Edit <: jp.dalmero.mive.seq_history.Edit[V], Fragment <: jp.dalmero.mive.micro_versions.Fragment[V, Edit]] {

  def isEnabled: Boolean

  def selected: Fragment

  /**
   * head and last throw when choices is empty.
   */
  def root: Fragment = choices.head

  def leaf: Fragment = choices.last

  def choices: Seq[Fragment]

}
