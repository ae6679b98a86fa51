package jp.dalmero.mive.diff

import jp.dalmero.mive.util.Interval

/**
 * Value object that represents the difference of collection elements.
 * @param offset index to start differing.
 * @param original original series of elements.
 * @param revised revised series of elements.
 */
final case class Delta[V](offset:Int, original:Seq[V], revised:Seq[V]){
  assert(offset >= 0)
  assert(if(original == null) revised != null else ! (original equals revised))
  // Disallow empty delta.
  assert(original.size != 0 || revised.size != 0, s"$this is empty delta.")

  /**
   * Built from the offset and the count of original elements, so a pure insertion gives a zero
   * count.
   */
  lazy val interval = Interval(offset, original.size)
}
