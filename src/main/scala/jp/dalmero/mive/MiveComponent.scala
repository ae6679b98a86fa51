/*
 * Assembles the character-level MIVE component by mixing each component trait's implementation
 * with its logger and timer variants and supplying concrete instances for them. Diffs are built in
 * layers: a cached histogram diff over lines feeds a delimited word diff, and both feed the word
 * diff exposed as diffAlgorithm. The history, micro-version system, dimension evaluator, operation
 * predictor, operation finder and candidate-set builder are each wrapped with timer and logger
 * mixins. Callers get an instance through MiveComponent.build().
 */
package jp.dalmero.mive

import jp.dalmero.mive.candidate.impl._
import jp.dalmero.mive.diff._
import jp.dalmero.mive.micro_versions.impl._
import jp.dalmero.mive.seq_history.impl._
import jp.dalmero.mive.text._
import jp.dalmero.mive.tool.logger._
import jp.dalmero.mive.tool.timer._
import scala.reflect.runtime.universe.{TypeTag, typeTag}

class MiveComponent
extends DiffAlgorithmComponent[Char]
with SeqHistoryComponentImpl[Char] with SeqHistoryLoggerComponent[Char] with SeqHistoryTimerComponent[Char]
with MicroVersionsSystemComponentImpl[Char] with MicroVersionsSystemLoggerComponent[Char] with MicroVersionsSystemTimerComponent[Char]
with DimensionEvaluatorComponentImpl[Char] with DimensionEvaluatorLoggerComponent[Char] with DimensionEvaluatorTimerComponent[Char]
with OperationPredictorComponentImpl[Char] with OperationPredictorLoggerComponent[Char] with OperationPredictorTimerComponent[Char]
with OperationFinderComponentImpl[Char] with OperationFinderLoggerComponent[Char] with OperationFinderTimerComponent[Char]
with CandidateSetBuilderComponentImpl with CandidateSetBuilderLoggerComponent with CandidateSetBuilderTimerComponent {
  implicit val vTypeTag: TypeTag[Char] = TypeTag.Char
  implicit val editTypeTag: TypeTag[Edit] = MiveComponent.editTypeTag

  /**
   * Class vals initialize top to bottom, so this line diff must come before the two word diffs
   * that take it as an argument; moved below them, they would receive null.
   */
  val lineDiffAlgorithm =
    new HistogramDiffAlgorithm[String]
    with CachedDiffAlgorithm[String]
  val rawWordDiffAlgorithm =
    new DelimitedWordDiffAlgorithm(
      lineDiffAlgorithm,
      mWhitespaceCharacters,
      mDelimiters
    ) with CachedDiffAlgorithm[Char]
  val wordDiffAlgorithm =
    new WordDiffAlgorithm(rawWordDiffAlgorithm, lineDiffAlgorithm)
    with CachedDiffAlgorithm[Char]
  /**
   * Only the word-level diff serves as the component's diff algorithm; the line diff and the raw
   * word diff are just its inputs.
   */
  val diffAlgorithm: DiffAlgorithm[Char] = wordDiffAlgorithm

  val seqHistory =
    new SeqHistoryImpl
    with SeqHistoryTimer
    with SeqHistoryLogger
  val microVersionsSystem =
    new MicroVersionsSystemImpl(LineInsertIdentifier)
    with MicroVersionsSystemTimer
    with MicroVersionsSystemLogger
  val dimensionEvaluator =
    new DimensionEvaluatorImpl
    with DimensionEvaluatorTimer
    with DimensionEvaluatorLogger
  val operationPredictor =
    new OperationPredictorImpl
    with OperationPredictorTimer
    with OperationPredictorLogger
  val operationFinder =
    new OperationFinderImpl
    with OperationFinderTimer
    with OperationFinderLogger
  val candidateSetBuilder =
    new CandidateSetBuilderImpl
    with CandidateSetBuilderTimer
    with CandidateSetBuilderLogger
}

object MiveComponent {
  // Made outside the class, where no implicit TypeTag[Edit] is in scope.
  private val editTypeTag = typeTag[EditImpl[Char]]

  /**
   * Each call returns a new component with its own set of diff algorithm and component instances.
   */
  def build() = new MiveComponent
}
