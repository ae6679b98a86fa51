/*
 * Declares an edit as an edit type plus a set of insert/delete contents, printed along with its
 * hash code.
 */
package jp.dalmero.mive.seq_history

trait Edit[V] {
  def tpe: EditType
  def content: Set[EditContent[V]]

  override def toString() = s"Edit($hashCode: $tpe, $content)"
}
