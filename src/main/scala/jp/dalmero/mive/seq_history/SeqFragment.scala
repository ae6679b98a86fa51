/*
 * Pairs an integer offset with a run of data; case-class equality compares both fields.
 */
package jp.dalmero.mive.seq_history

final case class SeqFragment[V](offset: Int, data: Seq[V])
