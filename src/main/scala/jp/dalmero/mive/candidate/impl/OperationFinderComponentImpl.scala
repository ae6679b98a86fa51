/*
 * Finds toggle operations on the micro-version replace graph whose results differ from the
 * original sequence where the predicate matches. Vertices with matching insert or delete content
 * become seeds, each seed is widened to everything linked to it, and each toggle of those vertices
 * is diffed against the original; too many distinct results give TooManyOperations.
 */
package jp.dalmero.mive.candidate.impl

import jp.dalmero.mive.candidate.{TooManyOperations, OperationFinderComponent}
import jp.dalmero.mive.diff.DiffAlgorithmComponent
import scala.util.control.Breaks

trait OperationFinderComponentImpl[V] extends OperationFinderComponent[V] with DiffAlgorithmComponent[V] {
  class OperationFinderImpl extends OperationFinder {
    protected[this] def matchedOperations(
      original: Seq[V],
      isMatch: (Seq[V]) => Boolean,
      numberOfMaxOperations: Int
    ): Either[TooManyOperations, Set[Operation]] = {
      // One of four insert/delete by enabled/disabled combinations, so a vertex's set holds at
      // most four.
      case class MatchType(isInserted: Boolean, isEnabled: Boolean)
      // Fragment Filter by isMatch(data: Seq[V])
      // and append the flag whether insert or delete, enabled or disabled.
      val candidatesFragments = microVersionsSystem.replaceGraph.vertices.map { f =>
        val b = new Breaks
        val result = collection.mutable.Set[MatchType]()
        b.breakable{
          for (content <- f.originalEdit.content) {
            // Content of the edit at the head of the history log adds no flags.
            if (f.originalEdit != seqHistory.log.head) {
              if (content.insert.enabled.exists(x => isMatch(x.data))) result += MatchType(true, true)
              if (content.insert.disabled.exists(x => isMatch(x.data))) result += MatchType(true, false)
              if (content.delete.enabled.exists(x => isMatch(x.data))) result += MatchType(false, true)
              if (content.delete.disabled.exists(x => isMatch(x.data))) result += MatchType(false, false)
              // All four combinations found, so more content cannot add any.
              if (result.size == 4) b.break
            }
          }
        }
        (f, result)
      }.filterNot(_._2.isEmpty)

      val b = new Breaks
      val results = collection.mutable.Set[Operation]()
      b.breakable {
        // Collect every fragment connected to a candidate in the replace graph
        def findFragments(f: Set[Fragment], u: Set[Fragment]): Set[Fragment] = {
          val n1 = f.flatMap(microVersionsSystem.replaceGraph.outgoingEdgesOf).map(_._2)
          val n2 = f.flatMap(microVersionsSystem.replaceGraph.incomingEdgesOf).map(_._1)
          val f_ = n1 union n2
          val u_ = u union f_
          // Stops once the frontier's neighbours, in either edge direction, add nothing new to u.
          if (u == u_) u
          else findFragments(f_, u_)
        }
        val fragments = candidatesFragments.flatMap { f =>
          findFragments(Set(f._1), Set(f._1))
        }
        for (f <- fragments; op <- microVersionsSystem.toggle(f) if {
          val d = diffAlgorithm.apply(original)(op.result)
          d.deltas.exists{ delta => isMatch(delta.original) || isMatch(delta.revised)}
        }) {
          // Operations are deduplicated by result; an empty result is skipped.
          if (results.forall(_.result != op.result) && op.result.nonEmpty) {
            results += op
            // Reaching the limit counts as too many: with a limit of 3, the third distinct result
            // breaks out.
            if (results.size >= numberOfMaxOperations) b.break
          }
        }
        return Right(results.toSet)
      }
      // Reached only through b.break.
      Left(TooManyOperations)
    }
  }
}
