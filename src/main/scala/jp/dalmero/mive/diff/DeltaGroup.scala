package jp.dalmero.mive.diff

/**
  * DeltaGroup is a group of Deltas that have an equivalent original.
  *
  * @param original Original
  * @param revisedSeqs Revised sequences: Map[id, revised]
  * @tparam V The type of a member of sequence
  */
case class DeltaGroup[K, V](offset: Int, original: Seq[V], revisedSeqs: Map[K, Option[Seq[V]]]) {
  /**
   * Throws if the key is absent from revisedSeqs; None means that revision has no delta here.
   */
  def delta(key: K): Option[Delta[V]] =
    revisedSeqs(key).map(Delta(offset, original, _))
}
