/*
 * Holds candidate lists, each candidate's ranged readable diffs, and either focusable (Int, id)
 * pairs or TooManyOperations.
 */
package jp.dalmero.mive.candidate

import jp.dalmero.mive.text.ReadableDiff
import jp.dalmero.mive.text.Range

case class CandidateSet(
  lists: Seq[CandidateList],
  lineDiff: Map[CandidateId, Set[(Range, ReadableDiff)]],
  focusableList: Either[TooManyOperations, Seq[(Int, CandidateId)]])
