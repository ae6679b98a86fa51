/*
 * Declares the slot for predicting operations within a screen interval, with a dimension limit
 * passed separately.
 */
package jp.dalmero.mive.candidate

import jp.dalmero.mive.util.Interval
import jp.dalmero.mive.micro_versions.MicroVersionsSystemComponent

trait OperationPredictorComponent[V] extends MicroVersionsSystemComponent[V] {

  trait OperationPredictor {
    def predict(region: Interval)(numberOfMaxDimension: Int): Set[Operation]
  }

  val operationPredictor: OperationPredictor
}
