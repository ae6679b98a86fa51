package jp.dalmero.mive.diff

/**
  * DiffGroup is a group of Diff that have an equivalent original.
  *
  * @param deltas Element DeltaGroups of DiffGroup
  * @tparam V The type of a member of sequence
  */
case class DiffGroup[K, V](deltas: Set[DeltaGroup[K, V]]) {
  /**
   * Revisions mapped to None add nothing; a key missing from any group throws.
   */
  def diff(key: K): Diff[V] =
    Diff(deltas.flatMap(_.delta(key)))
}
