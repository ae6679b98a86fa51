package jp.dalmero.mive.diff

/**
 * Components that use DiffAlgorithm.
 */
trait DiffAlgorithmComponent[V] {
  /**
   * Abstract, so each concrete component decides which DiffAlgorithm it uses.
   */
  def diffAlgorithm:DiffAlgorithm[V]
}
