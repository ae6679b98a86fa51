/*
 * Diffs two character sequences in one of two ways. Texts with several lines go through a
 * DiffBuilder that pairs the line and word algorithms, and its text deltas are turned back into
 * character deltas on the original.
 */
package jp.dalmero.mive.text

import jp.dalmero.mive.diff._

class WordDiffAlgorithm(
  wordDiffAlgorithm: DiffAlgorithm[Char],
  lineDiffAlgorithm: DiffAlgorithm[String]
) extends DiffAlgorithm[Char] {

  private[this] val documentDiffBuilder = new DiffBuilder(lineDiffAlgorithm, wordDiffAlgorithm)

  def apply(original: Seq[Char])(revised: Seq[Char]): jp.dalmero.mive.diff.Diff[Char] = {
    // Multi-line texts are diffed line by line first; changed lines are then diffed word by word
    if (original.count(_ == '\n') > 1 && revised.count(_ == '\n') > 1) {
      val originalDocument = Document(original.mkString(""))
      val revisedDocument = Document(revised.mkString(""))
      val documentDiffs = documentDiffBuilder(originalDocument)(revisedDocument)
      val deltas = collection.mutable.Set[jp.dalmero.mive.diff.Delta[Char]]()
      for (jp.dalmero.mive.text.Delta(tpe, p, o, r) <- documentDiffs.deltas) {
        val offset = originalDocument.index(p)
        tpe match {
          case DeltaType.Line =>
            deltas += jp.dalmero.mive.diff.Delta(offset, o, r)
          case _ =>
            // Word deltas count from the start of o, so each is shifted by the line's offset:
            // offset 10 plus a delta offset of 3 gives 13.
            deltas ++= wordDiffAlgorithm(o)(r).deltas
              .map { delta => jp.dalmero.mive.diff.Delta(offset + delta.offset, delta.original, delta.revised) }
        }
      }
      jp.dalmero.mive.diff.Diff(deltas.toSet)
    } else {
      wordDiffAlgorithm(original)(revised)
    }
  }
}
