/*
 * Request message that pairs a file with the candidate id to apply to it.
 */
package jp.dalmero.mive.api

import jp.dalmero.mive.candidate.CandidateId

final case class ApplyRequest(file: File, id: CandidateId)
