/*
 * Splits fragments into enabled and disabled sequences; case-class equality compares both lists in
 * order.
 */
package jp.dalmero.mive.seq_history

final case class EditFragment[V](enabled: Seq[SeqFragment[V]],
                                 disabled: Seq[SeqFragment[V]])
