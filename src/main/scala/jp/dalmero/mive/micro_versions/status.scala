/*
 * A sealed status with exactly two cases, Enabled and Disabled, each holding its inflated
 * fragments.
 */
package jp.dalmero.mive.micro_versions

sealed trait Status

/**
 * Fragment.isEnabled tests for this case.
 */
final case class Enabled[
  V, Edit <: jp.dalmero.mive.seq_history.Edit[V],
  F <: Fragment[V, Edit]
](inflatedFragments: Set[F]) extends Status

final case class Disabled[
  V, Edit <: jp.dalmero.mive.seq_history.Edit[V],
  F <: Fragment[V, Edit]
](inflatedFragments: Set[F]) extends Status
