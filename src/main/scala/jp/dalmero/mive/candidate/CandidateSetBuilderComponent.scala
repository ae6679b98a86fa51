/*
 * Declares the slot for a builder working on characters, with micro-version, finder and predictor
 * components mixed in.
 */
package jp.dalmero.mive.candidate

import jp.dalmero.mive.util.Interval
import jp.dalmero.mive.micro_versions.MicroVersionsSystemComponent

trait CandidateSetBuilderComponent extends MicroVersionsSystemComponent[Char] with OperationFinderComponent[Char] with OperationPredictorComponent[Char] {

  trait CandidateSetBuilder {
    def candidates: Map[CandidateId, Operation]
    /**
     * Curried: original text first, then an optional search string, then an optional screen
     * interval.
     */
    def build(original: String)(textToSearch: Option[String])(screenRegion: Option[Interval]): CandidateSet
  }

  val candidateSetBuilder: CandidateSetBuilder
}
