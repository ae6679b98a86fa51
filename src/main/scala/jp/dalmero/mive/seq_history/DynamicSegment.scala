/*
 * Declares a segment as its data, an absolute offset and an optional relative offset, all three
 * shown by toString.
 */
package jp.dalmero.mive.seq_history

trait DynamicSegment[V] {
  def data: Seq[V]
  def offset: Int
  def relativeOffset: Option[Int]

  override def toString() = s"DynamicSegment($data, $offset, $relativeOffset)"
}
