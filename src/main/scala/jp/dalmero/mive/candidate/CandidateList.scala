/*
 * Groups candidate diffs by id under one shared delta type and text range.
 */
package jp.dalmero.mive.candidate

import jp.dalmero.mive.text.ReadableDiff
import jp.dalmero.mive.text.Range
import jp.dalmero.mive.text.DeltaType.DeltaType

case class CandidateList(
    tpe: DeltaType,
    range: Range,
    elements: Map[CandidateId, ReadableDiff]
)
