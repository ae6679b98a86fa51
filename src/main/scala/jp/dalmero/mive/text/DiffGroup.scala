/*
 * Wraps a set of delta groups keyed by K.
 */
package jp.dalmero.mive.text

case class DiffGroup[K](deltaGroups: Set[DeltaGroup[K]])
