/*
 * Turns a character diff of two strings into ordered Hold, Delete and Insert runs, copying
 * unchanged stretches of the original between and after the deltas and dropping empty runs.
 */
package jp.dalmero.mive.text

import jp.dalmero.mive.text.DeltaPattern._
import jp.dalmero.mive.diff
import jp.dalmero.mive.diff.DiffAlgorithm

class ReadableDiffBuilder(private[this] val wordDiffAlgorithm: DiffAlgorithm[Char]) {
  def apply(original: String)(revised: String): ReadableDiff = {
    val d = wordDiffAlgorithm(original)(revised)
    val words = scala.collection.mutable.Buffer[(DeltaPattern, String)]()
    // position in original just after the last processed delta
    var index = 0
    // Expects the reversed deltas in ascending offset order, because each unchanged gap is sliced
    // from index up to the delta's offset.
    for (x @ diff.Delta(_, _, _) <- d.deltas.reverse) {
      val s = original.slice(index, x.offset)
      s.mkString("") match {
        case "" =>
        case x => words += Hold -> x
      }
      x.original match {
          case Nil =>
          case _   => words += Delete -> x.original.mkString("")
        }
      x.revised match {
          case Nil =>
          case _   => words += Insert -> x.revised.mkString("")
        }
      // Resumes after the replaced characters: offset 3 with 2 original characters continues
      // copying at 5.
      index = (x.offset + x.original.length)
    }
    original.slice(index, original.length).mkString("") match {
      case "" =>
      case x  => words += Hold -> x
    }
    ReadableDiff(words.toList)
  }
}
