/*
 * Compares two Documents by first running a line-level diff, then refining each changed block with
 * equal line counts on both sides into character-level Word deltas placed in the original
 * document. Blocks that cannot be refined become one Line delta at their first line, column 0.
 */
package jp.dalmero.mive.text
import jp.dalmero.mive.diff
import jp.dalmero.mive.diff.{DiffAlgorithm, FindCommonSequence, mDelimiters, mWhitespaceCharacters}
import scala.collection.mutable

class DiffBuilder(lineDiffAlgorithm: DiffAlgorithm[String],
                  wordDiffAlgorithm: DiffAlgorithm[Char]){
  def apply(original: Document)(revised: Document): Diff = {
    // Joins lines with newlines and no trailing newline, e.g. Seq("ab","c") gives "ab\nc", and an
    // empty block gives "".
    def linesToString(lines: Seq[String]) = lines match {
      case Seq() => ""
      case _ => lines.flatMap(_ :+ "\n").init.mkString("")
    }

    val lineDiff = lineDiffAlgorithm(original.lines.toSeq)(revised.lines.toSeq)

    val deltas = mutable.Set[Delta]()

    for (delta: diff.Delta[String] <- lineDiff.deltas) {
      val originalText = {

        val joined = linesToString(delta.original)
        // A pure deletion keeps the removed block's trailing newline, so deleting line "x" yields
        // "x\n" against "", and pure insertions mirror this.
        if (delta.revised.nonEmpty) joined else joined + '\n'
      }
      val revisedText = {
        val joined = linesToString(delta.revised)
        if (delta.original.nonEmpty) joined else joined + '\n'
      }
      val lineDelta = Delta(DeltaType.Line, Point(delta.offset, 0), originalText, revisedText)

      if (delta.original.size == delta.revised.size) {
        var doUseLineDelta: Boolean = false

        // a line pair sharing only whitespace or delimiters is reported as a whole line
        for (i <- 0 until delta.original.length) {
          // An empty common sequence also passes the forall, so paired lines with nothing in
          // common fall back to a line delta.
          val cs = FindCommonSequence(wordDiffAlgorithm)(delta.original(i))(delta.revised(i))
          if (cs.forall { case (p, c) => (mWhitespaceCharacters ++ mDelimiters).contains(c) })
            doUseLineDelta = true
        }

        val wordDiff = wordDiffAlgorithm(originalText)(revisedText)
        val wordDeltas = mutable.Set[Delta]()

        if (!doUseLineDelta) {
          for (wordDelta: diff.Delta[Char] <- wordDiff.deltas) {
            // A change crossing a newline cannot be placed as one word delta, so the block falls
            // back.
            val hasMultipleLinesInOriginal = wordDelta.original.contains('\n')
            val haveMultipleLinesInRevised = wordDelta.revised.contains('\n')
            if (wordDelta.original == original || hasMultipleLinesInOriginal || haveMultipleLinesInRevised) {
              doUseLineDelta = true
            } else {
              // Adds the offset within the joined block to the document index of the block's first
              // line.
              val p = original.point(original.index(Point(delta.offset, 0)) + wordDelta.offset)

              wordDeltas += Delta(DeltaType.Word, p, wordDelta.original.mkString(""), wordDelta.revised.mkString(""))
            }
          }
        }

        // Fallback is all or nothing, so one unplaceable change discards every word delta of this
        // block.
        if (doUseLineDelta)
          deltas += lineDelta
        else
          deltas ++= wordDeltas

      } else {
        deltas += lineDelta
      }
    }
    Diff(deltas.toSet)
  }
}
