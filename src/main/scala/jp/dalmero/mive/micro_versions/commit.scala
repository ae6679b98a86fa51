/*
 * Defines commits as timestamped diffs; the sealed trait lets a match cover both commit kinds.
 */
package jp.dalmero.mive.micro_versions
import java.util.Date

import jp.dalmero.mive.seq_history._
import jp.dalmero.mive.diff.Diff

sealed trait Commit[V] {
  def time: Date
  def diff: Diff[V]
}

final case class NormalCommit[V](
    time: Date,
    diff: Diff[V]
) extends Commit[V]

/**
 * Adds a fragment to the time and diff that a normal commit holds.
 */
final case class PatchCommit[V, E <: Edit[V], F <: Fragment[V, E]](
    time: Date,
    diff: Diff[V],
    fragment: F
) extends Commit[V]
