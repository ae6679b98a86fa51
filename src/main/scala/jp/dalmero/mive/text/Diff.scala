/*
 * Holds the result of comparing two documents as a set of deltas.
 */
package jp.dalmero.mive.text

case class Diff(deltas: Set[Delta])
