/*
 * Declares a finder whose search over a sequence yields either a set of operations or
 * TooManyOperations, bounded by a maximum count.
 */
package jp.dalmero.mive.candidate

import jp.dalmero.mive.micro_versions.MicroVersionsSystemComponent

trait OperationFinderComponent[V] extends MicroVersionsSystemComponent[V] {

  trait OperationFinder {
    protected[this] def matchedOperations(
      original: Seq[V], isMatch: Seq[V] => Boolean, numberOfMaxOperations: Int): Either[TooManyOperations, Set[Operation]]

    def matchedOperations(original: Seq[V], target: Seq[V], numberOfMaxOperations: Int): Either[TooManyOperations, Set[Operation]] = {
      // A sequence matches when it contains target contiguously; an empty target matches every
      // sequence.
      matchedOperations(original, (s: Seq[V]) => s.containsSlice(target), numberOfMaxOperations)
    }
  }

  val operationFinder: OperationFinder
}
