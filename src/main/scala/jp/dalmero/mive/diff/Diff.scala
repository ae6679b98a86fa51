package jp.dalmero.mive.diff

/**
 * Result of diff operation.
 * This aggregates the deltas that are differences of collection elements.
 *
 * @param ds Deltas
 */
final class Diff[V](ds:Set[Delta[V]]) {
  /**
   * Highest offset first, so each patch in applyTo leaves the offsets of later deltas valid; at
   * equal offsets a delta that removes elements comes first.
   */
  val deltas:Seq[Delta[V]] = ds.toSeq.sortWith { (d1,d2) => {
    if(d1.offset < d2.offset) false
    else                      if( d1.offset > d2.offset) true
    else                      d1.original.size != 0
  }}

  override def equals(other:Any):Boolean = {
    other match {
      case None => false
      case diff:Diff[V] => deltas == diff.deltas
      case _ => false
    }
  }

  override def toString():String = s"Diff(${deltas.mkString(",")})"

  def applyTo(original:Seq[V]):Seq[V] =
    // E.g. a,b,c with Delta(1, [b], [x,y]) gives a,x,y,c.
    deltas.foldLeft(original)((values, delta) => values.patch(delta.offset, delta.revised, delta.original.length))
}
object Diff {
  def apply[V](deltas:Set[Delta[V]]):Diff[V] = {
    new Diff[V](deltas)
  }
}
