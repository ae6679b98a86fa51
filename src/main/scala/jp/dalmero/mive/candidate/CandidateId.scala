/*
 * Wraps a string so candidates are keyed by value equality.
 */
package jp.dalmero.mive.candidate

final case class CandidateId(id: String)
