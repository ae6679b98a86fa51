/*
 * Builds a candidate set of edit operations for a text. It merges search results for a query with
 * predicted operations, which the commit listener registered with microVersionsSystem recomputes.
 * Each candidate gets an id and is diffed against the original. The diffs are grouped into
 * per-region candidate lists, and each candidate also gets per-line readable diffs. Only search
 * results can become focusable. The map from the latest build is kept as candidates, and the last
 * non-empty search result is kept for reuse.
 */
package jp.dalmero.mive.candidate.impl

import jp.dalmero.mive.Settings
import jp.dalmero.mive.text._
import jp.dalmero.mive.util.Interval
import jp.dalmero.mive.diff._
import jp.dalmero.mive.candidate._
import jp.dalmero.mive.micro_versions._
import scala.collection.mutable
import scala.util.control.Breaks

trait CandidateSetBuilderComponentImpl extends CandidateSetBuilderComponent
  with DiffAlgorithmComponent[Char] with LineDiffAlgorithmComponent with WordDiffAlgorithmComponent {

  class CandidateSetBuilderImpl extends CandidateSetBuilder {
    private[this] val builder = new DiffBuilder(lineDiffAlgorithm, diffAlgorithm)
    private[this] val readableDiffBuilder = new ReadableDiffBuilder(wordDiffAlgorithm)
    /**
     * Replaced wholesale at the end of each build, so candidates always reflects the most recent
     * call.
     */
    private[this] var mCandidates: Map[CandidateId, Operation] = Map[CandidateId, Operation]()
    def candidates: Map[CandidateId, Operation] = mCandidates
    private var mPredictedOperations: Set[Operation] = Set()
    /**
     * Updated only by a non-empty successful search; a later empty search returns this instead.
     */
    private var mPreviousSearchResult: Set[Operation] = Set()
    microVersionsSystem.addListener(callback, true)

    private[this] def callback(c: Commit[Char]): Unit = {
      // The prediction uses the configured maximum dimension read at commit time, so builds
      // between commits reuse the same predicted set.
      mPredictedOperations = operationPredictor.predict(null)(Settings.candidate.numberOfMaxDimension.now)
    }

    def build
      (original: String)
      (textToSearch: Option[String])
      (screenRegion: Option[Interval])
        : CandidateSet  = {
      val originalDocument = new Document(original)
      val searchResult: Either[TooManyOperations, Set[Operation]] =
        if (!textToSearch.isEmpty) {
          operationFinder.matchedOperations(original, textToSearch.get, Settings.candidate.numberOfMaxSearchResults.now) match {
            case Left(x) => Left(x)
            // A Left for too many operations passes through without touching the stored previous
            // result.
            case Right(xs) if xs.isEmpty => Right(mPreviousSearchResult)
            case Right(xs) => Right({ mPreviousSearchResult = xs; xs })
          }
        } else {
          Right(Set())
        }

      var num = 0
      // Ids count up from zero per build and are printed in hex, so the eleventh candidate is "a"
      // and the seventeenth "10".
      def uniqueId(): CandidateId = {
        val id = num
        num += 1
        CandidateId(f"${id}%x")
      }
      val candidates = mutable.Map[CandidateId, Operation]()
      val focusableIds = mutable.Set[CandidateId]()
      // On a Left nothing is added here, so no candidate is marked focusable.
      searchResult.right foreach { cs =>
        cs foreach { candidate =>
          val id = uniqueId
          candidates += id -> candidate
          focusableIds += id
        }
      }
      for {
        candidate <- mPredictedOperations
        // Predictions whose result equals an already listed candidate's result are skipped, so an
        // operation found by search is not listed twice.
        if !(candidates exists { _._2.result == candidate.result })
      } candidates += (uniqueId() -> candidate)

      val diffs = mutable.Map[CandidateId, jp.dalmero.mive.text.Diff]()
      candidates foreach { x => diffs(x._1) = builder(originalDocument)(new Document(x._2.result mkString "")) }
      val diffGroup = jp.dalmero.mive.text.DiffGroupBuilder(originalDocument)(diffs.toMap)
      val lists = diffGroup.deltaGroups.toSeq map { delta =>
        val begin = delta.point
        // The region end is the point found by advancing the start's index by the length of the
        // original text the delta replaces.
        val end = originalDocument.point((originalDocument index begin) + delta.original.size)
        CandidateList(
          delta.tpe,
          Range(begin, end),
          delta.revisedText map { x => (x._1, readableDiffBuilder(delta.original)(x._2)) })
      }
      val focusableList = mutable.Buffer[(Int, CandidateId)]()
      lists.zipWithIndex foreach { case (candidateList, listIdx) =>
        for {
          candidate <- candidateList.elements
          if focusableIds.contains(candidate._1)
        } textToSearch foreach { text =>
          var i = originalDocument.index(candidateList.range.start)
          val b = new Breaks
          b.breakable {
            candidate._2.words foreach { case (kind, str) =>
              // one changed word containing the text is enough to make the candidate focusable
              if (kind != DeltaPattern.Hold && str.indexOf(text) != -1) {
                focusableList += (listIdx -> candidate._1)
                b.break()
              }
              if (kind == DeltaPattern.Hold || kind == DeltaPattern.Delete) i += str.length
            }
          }
        }
      }
      val lineDiffs = candidates map { x =>
        val revisedLines = new Document(x._2.result mkString "").lines
        val lineDiff = lineDiffAlgorithm(originalDocument.lines)(revisedLines)
        x._1 -> (lineDiff.deltas map { x =>
          // Joins lines with newlines and no trailing one, e.g. Seq("a", "b") becomes "a\nb" and
          // an empty Seq becomes "".
          val linesToString = (lines: Seq[String]) => if (lines.isEmpty) "" else lines.flatMap({_ :+ "\n"}).init mkString ""
          // Each delta covers whole lines, from column 0 of its first original line to column 0 of
          // the line just past the last.
          Range(Point(x.offset, 0), Point(x.offset + x.original.length, 0)) ->
            readableDiffBuilder(linesToString(x.original))(linesToString(x.revised))
        } toSet)
      }

      mCandidates = candidates.toMap
      CandidateSet(
        lists,
        lineDiffs.toMap,
        searchResult match {
          case Left(a) => Left(a)
          // Each focusable entry pairs the index of its list in lists with the candidate id.
          case Right(s) => Right(focusableList.toList)
        })
    }
  }
}
