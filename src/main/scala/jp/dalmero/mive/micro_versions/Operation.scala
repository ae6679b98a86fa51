/*
 * Pairs a fragment with the result of a sequence-history operation, keeping only that result.
 */
package jp.dalmero.mive.micro_versions

import jp.dalmero.mive.seq_history.Edit

final class Operation[
  V, E <: Edit[V], F <: Fragment[V, E], D <: Dimension[V, E, F]
](val fragment: F, operation: jp.dalmero.mive.seq_history.Operation[V]) {
  val result = operation.result
  /**
   * The default identity hashCode tells apart operations with equal contents.
   */
  override def toString = s"Operation($hashCode: $fragment, $result)"
}
