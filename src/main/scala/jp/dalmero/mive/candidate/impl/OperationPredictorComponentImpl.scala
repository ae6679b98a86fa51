/*
 * Ranks fragments by the dimension evaluator's scores, expands the top seeds through the replace
 * graph until the seed budget is exceeded, then toggles each collected fragment in the
 * micro-versions system to gather operations whose results are distinct and non-empty.
 */
package jp.dalmero.mive.candidate.impl

import jp.dalmero.mive.util.Interval

import jp.dalmero.mive.candidate.DimensionEvaluatorComponent
import jp.dalmero.mive.candidate.OperationPredictorComponent

trait OperationPredictorComponentImpl[V] extends OperationPredictorComponent[V] with DimensionEvaluatorComponent[V] {

  class OperationPredictorImpl extends OperationPredictor{
    def predict(region: Interval)(numberOfMaxDimension: Int): Set[Operation] = {
      val scores = dimensionEvaluator.evaluate().toSeq.sortBy(_._2)
      val results = collection.mutable.Set[Operation]()
      val fragments = collection.mutable.Set[Fragment]()
      val usedSeeds = collection.mutable.Set[Fragment]()
      val b = new scala.util.control.Breaks

      // The first operation to produce a given non-empty result is kept, and later ones with an
      // equal result are dropped.
      def addOperation(op:Operation) = {
        if((results.forall(_.result != op.result))
          && op.result.nonEmpty) {
          results += op
        }
      }

      // f together with every fragment reachable from it in the replace graph
      def outgoing(f:Fragment):Set[Fragment] = {
        val n = microVersionsSystem.replaceGraph.outgoingEdgesOf(f).map(_._2)
        n.flatMap(x => outgoing(x)) + f
      }

      // overlapを避けて、numberOfMaxDimension以内ならfragmentsに追加
      b.breakable {
        // Highest score first. Earlier seeds reachable from s stop counting toward the limit. With
        // a limit of 1, a second seed that is unreachable from the first brings the size to 2 and
        // breaks before its fragments are added.
        for (s <- scores.reverse.map(_._1)) {
          val fs = outgoing(s)
          usedSeeds --= fs
          usedSeeds += s
          if (usedSeeds.size > numberOfMaxDimension) b.break()
          fragments ++= fs + s
        }
      }

      for(f <- fragments) {
        microVersionsSystem.toggle(f).foreach{op =>
          addOperation(op)
        }
      }
      results.toSet
    }
  }
}
