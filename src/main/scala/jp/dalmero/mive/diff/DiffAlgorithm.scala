package jp.dalmero.mive.diff

/**
 * Performs the diff operation to generate Diff.
 */
trait DiffAlgorithm[V] {
  /**
   * Curried so one original can be fixed and compared with many revisions.
   */
  def apply(original: Seq[V])(revised: Seq[V]): Diff[V]
}
