/*
 * Declares the slot for an evaluator that gives each fragment a Double score.
 */
package jp.dalmero.mive.candidate

import jp.dalmero.mive.micro_versions.MicroVersionsSystemComponent

trait DimensionEvaluatorComponent[V] extends MicroVersionsSystemComponent[V] {

  trait DimensionEvaluator {
    def evaluate(): Map[Fragment, Double]
  }

  val dimensionEvaluator: DimensionEvaluator
}
