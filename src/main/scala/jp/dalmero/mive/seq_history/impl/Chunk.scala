/*
 * Holds a sequence of values; toString prints its hashCode and the comma-joined values.
 */
package jp.dalmero.mive.seq_history.impl

final class Chunk[V](val values: Seq[V]) {
  override def toString = 
    "Chunk(" + this.hashCode + ": " + values.mkString(",") + ")"
}
