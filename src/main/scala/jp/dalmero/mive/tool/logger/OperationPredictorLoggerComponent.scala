/*
 * Stackable mixin that routes predict through the Logger's trace under the label predict, with
 * module name OperationPredictor.
 */
package jp.dalmero.mive.tool.logger

import jp.dalmero.mive.util._
import jp.dalmero.mive.candidate._

trait OperationPredictorLoggerComponent[V] extends OperationPredictorComponent[V] {

  trait OperationPredictorLogger extends OperationPredictor with Logger {
    /**
     * Because of abstract override, super resolves to the OperationPredictor mixed in before this
     * trait, so this one must be stacked onto a concrete predictor.
     */
    abstract override def predict(region: Interval)(numberOfMaxDimension: Int) = trace(super.predict(region)(numberOfMaxDimension))("predict")

    protected[this] override def loggerModuleName = "OperationPredictor"
  }

}
