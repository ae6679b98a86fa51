/*
 * Scores each fragment by summing sigmoid weights of its timestamps, normalized against the
 * earliest and latest time across all fragments, so that recent timestamps dominate; evaluate
 * scores the fragments in scope.
 */
package jp.dalmero.mive.candidate.impl

import jp.dalmero.mive.candidate.DimensionEvaluatorComponent

import scala.math._

trait DimensionEvaluatorComponentImpl[V]
  extends DimensionEvaluatorComponent[V]{
  import microVersionsSystem._
  
  class DimensionEvaluatorImpl extends DimensionEvaluator{
    private[this] def times(fs: Set[Fragment]): Map[Fragment, Double] = 
      // An empty set returns early because min and max throw on empty collections.
      if(fs.isEmpty) Map()
      else{
        val timeSet = fs.flatMap{f => f.timeSet.map{t => t.getTime}}
        val minTime = timeSet.min
        val maxTime = timeSet.max
        fs.map{ f =>
          // At the newest time the weight is 0.5; at the oldest it is 1/(1+e^12), about 6e-6.
          val sum = f.timeSet.map{ t =>
                // time normalization at 0 to 1; a single time is the latest
            val tNormalized = if (maxTime == minTime) 1.0 else (t.getTime.toDouble - minTime) / (maxTime - minTime)
                // default sigmoid
            1 / (1 + exp(-12*tNormalized + 12))
          }.sum
          (f, sum)
        }.toMap
      }
  
  override def evaluate(): Map[Fragment, Double] = times(fragments)
  }
}
