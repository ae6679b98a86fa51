/*
 * Renders a value of type T as a full HTML page string.
 */
package jp.dalmero.mive
package tool.visualizer

trait Visualizer[T] {
  def toHtml(target: T): String
}
