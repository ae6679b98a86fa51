/*
 * Converts one value, or a sequence of values, into display text.
 */
package jp.dalmero.mive
package tool.visualizer

trait Stringifier[V] {
  def stringify(v: V): String
  def stringify(vs: Seq[V]): String
}
