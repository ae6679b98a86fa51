/*
 * Stackable layer over OperationFinder that runs each matchedOperations call inside the measure
 * block it gets from Timer, tagged "matchedOperations".
 */
package jp.dalmero.mive.tool.timer

import jp.dalmero.mive.candidate.{OperationFinderComponent, TooManyOperations}

trait OperationFinderTimerComponent[V] extends OperationFinderComponent[V] {

  trait OperationFinderTimer extends OperationFinder with Timer {
    
    override protected[this] def timerModuleName = "OperationFinder"

    /**
     * Being abstract override, this trait must be mixed in after a concrete OperationFinder, so
     * that super reaches that implementation.
     */
    abstract override def matchedOperations(original: Seq[V], isMatch: Seq[V] => Boolean, numberOfMaxOperations: Int): Either[TooManyOperations, Set[Operation]] = measure {
      super.matchedOperations(original, isMatch, numberOfMaxOperations)
    }("matchedOperations")
  }
}
