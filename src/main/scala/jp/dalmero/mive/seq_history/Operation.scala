/*
 * Wraps a result sequence; as a plain class it keeps reference equality, so two operations with
 * equal results stay distinct.
 */
package jp.dalmero.mive.seq_history

class Operation[V](val result: Seq[V]) {
  override def toString() = s"Operation($hashCode, $result)"
}
