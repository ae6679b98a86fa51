package jp.dalmero.mive.seq_history

sealed trait EditType

object NormalEdit extends EditType {
  override def toString() = "NormalEdit"
}

/**
 * Two RevertEdits are equal only when their sign and edit match.
 */
final case class RevertEdit[V](sign: Boolean, edit: Edit[V]) extends EditType {
  override def toString() = {
    // a negated revert is shown struck through
    val o = if (sign) edit else s"~~$edit~~"
    s"RevertEdit($o)"
  }
}
