/*
 * Zero-based row and column that Document.point and Document.index convert between.
 */
package jp.dalmero.mive.text

case class Point(
  row: Int, 
  column: Int
)
