/*
 * Pairs the insert fragment with the delete fragment; an edit holds a set of these.
 */
package jp.dalmero.mive.seq_history

final case class EditContent[V](insert: EditFragment[V], delete: EditFragment[V])
