/*
 * Stackable logging trait for a dimension evaluator: evaluate runs the inherited evaluate inside
 * trace, labelled "evaluate", under the module name "DimensionEvaluator".
 */
package jp.dalmero.mive.tool.logger

import jp.dalmero.mive.candidate.DimensionEvaluatorComponent

trait DimensionEvaluatorLoggerComponent[V] extends DimensionEvaluatorComponent[V] {

  trait DimensionEvaluatorLogger extends DimensionEvaluator with Logger {
    override protected[this] def loggerModuleName = "DimensionEvaluator"

    abstract override def evaluate(): Map[Fragment, Double] = {
      trace(super.evaluate())("evaluate")
    }
  }
}
