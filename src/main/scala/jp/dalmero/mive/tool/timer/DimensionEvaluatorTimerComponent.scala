/*
 * Timing layer that sends each evaluate call of a concrete DimensionEvaluator through
 * Timer.measure, labelled evaluate.
 */
package jp.dalmero.mive.tool.timer

import jp.dalmero.mive.candidate.DimensionEvaluatorComponent

trait DimensionEvaluatorTimerComponent[V] extends DimensionEvaluatorComponent[V] {

  trait DimensionEvaluatorTimer extends DimensionEvaluator with Timer {
    override protected[this] def timerModuleName = "DimensionEvaluator"

    abstract override def evaluate() = 
      measure(super.evaluate)("evaluate")
  }

}
