/*
 * Defines a sealed set of five patch kinds, each aimed at one dimension, so matches over PatchType
 * can be checked for exhaustiveness.
 */
package jp.dalmero.mive
package micro_versions

/*
 * Patches
 */

sealed trait PatchType[
  V,
  E <: seq_history.Edit[V],
  F <: Fragment[V, E],
  D <: Dimension[V, E, F]
  ] {
  /**
   * Each case class fills this from its dimension constructor field.
   */
  def dimension: D
}

/**
 * selected has the same F the dimension is typed over, so it must be that dimension's fragment
 * type.
 */
final case class Select[
    V,
    E <: seq_history.Edit[V],
    F <: Fragment[V, E],
    D <: Dimension[V, E, F]
  ](selected:F, dimension:D) extends PatchType[V, E, F, D]
final case class Enable[
    V,
    E <: seq_history.Edit[V],
    F <: Fragment[V, E],
    D <: Dimension[V, E, F]
  ](dimension:D) extends PatchType[V, E, F, D]
final case class EnableAll[
    V,
    E <: seq_history.Edit[V],
    F <: Fragment[V, E],
    D <: Dimension[V, E, F]
  ](dimension:D) extends PatchType[V, E, F, D]
final case class Disable[
    V,
    E <: seq_history.Edit[V],
    F <: Fragment[V, E],
    D <: Dimension[V, E, F]
  ](dimension:D) extends PatchType[V, E, F, D]
final case class DisableAll[
    V,
    E <: seq_history.Edit[V],
    F <: Fragment[V, E],
    D <: Dimension[V, E, F]
  ](dimension:D) extends PatchType[V, E, F, D]
