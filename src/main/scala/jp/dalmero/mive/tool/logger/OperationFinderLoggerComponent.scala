/*
 * Stackable trait that traces each matchedOperations call of an OperationFinder under the module
 * name "OperationFinder". The arguments and the Either result pass through unchanged.
 */
package jp.dalmero.mive
package tool
package logger

import candidate.{OperationFinderComponent, TooManyOperations};

trait OperationFinderLoggerComponent[V] extends OperationFinderComponent[V] {
  trait OperationFinderLogger extends OperationFinder with Logger {
    abstract override def matchedOperations(
        original: Seq[V],
        isMatch: Seq[V]=>Boolean,
        numberOfMaxOperations: Int): Either[TooManyOperations,Set[Operation]] = 
      // The bracketing covers both a Left TooManyOperations and a Right set, since trace only
      // wraps evaluation.
      trace(super.matchedOperations(original, isMatch, numberOfMaxOperations))("matchedOperations")

    override protected[this] def loggerModuleName: String = "OperationFinder"
  }
}
