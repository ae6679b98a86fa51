/*
 * Stackable layer over OperationPredictor that runs each predict call inside Timer's measure
 * block, tagged "predict".
 */
package jp.dalmero.mive.tool.timer

import jp.dalmero.mive.util._
import jp.dalmero.mive.candidate.OperationPredictorComponent

trait OperationPredictorTimerComponent[V] extends OperationPredictorComponent[V] {
  
  trait OperationPredictorTimer extends OperationPredictor with Timer {
    
    override protected[this] def timerModuleName = "OperationPredictor"

    /**
     * abstract override requires a concrete predict earlier in the mix-in order, so that super
     * resolves to it.
     */
    abstract override def predict(region: Interval)(numberOfMaxDimension: Int) = measure {
      super.predict(region)(numberOfMaxDimension)
    }("predict")
  }
}
