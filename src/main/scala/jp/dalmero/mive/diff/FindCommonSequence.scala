package jp.dalmero.mive.diff

import scala.collection.mutable

object FindCommonSequence {
  /**
   * Maps each original index touched by no delta to its element. Keys stay positions in original,
   * so they can have gaps.
   */
  def apply[V](algorithm: DiffAlgorithm[V])(
    original: Seq[V])(revised: Seq[V]): Map[Int, V] = {
    val diff = algorithm(original)(revised)
    val retval = mutable.Map[Int, V]() ++ (original.indices zip original).toMap
    // drop every index of the original that falls inside a changed region
    for (
      (x: Delta[V]) <- diff.deltas;
      i <- 0 until x.original.length
    ) retval -= x.offset + i
    retval.toMap
  }
}
