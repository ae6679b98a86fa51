/*
 * Merges per-key text diffs made against one original document into a single set of delta groups.
 * Deltas are split by type: line deltas are bucketed by the widest original line that each key's
 * diff touches, and word deltas by row and then by key. Each bucket goes to the generic
 * jp.dalmero.mive.diff.DiffGroupBuilder, run over either the original lines or the characters of
 * one row. Each merged delta is then turned back into a string-based DeltaGroup. Null diffs and
 * null deltas are skipped.
 */
package jp.dalmero.mive.text

object DiffGroupBuilder {

  def apply[K](original: Document)(diffs: Map[K, Diff]): DiffGroup[K] = {
    val lineGroup = collection.mutable.Map[Int, collection.mutable.Map[K, Set[jp.dalmero.mive.diff.Delta[String]]]]()
    val wordGroup = collection.mutable.Map[Int, collection.mutable.Map[K, collection.mutable.Set[jp.dalmero.mive.diff.Delta[Char]]]]()

    // Length of the longest of the given original lines, or 0 for an empty set; lines of length 3
    // and 7 give 7.
    def linesToColumn(ls: Set[Int]) = ls.foldLeft(0) { case (c, l) => Math.max(c, original.lines(l).size) }

    for {
      (k, diff) <- diffs
      if diff != null
    } {
      // widest original line touched by this diff's line deltas; line deltas are grouped by it
      var column = 0
      val ds = collection.mutable.Set[jp.dalmero.mive.diff.Delta[String]]()
      for {
        delta <- diff.deltas
        if delta != null
      } {
        delta.tpe match {
          case DeltaType.Line => {
            val size = delta.original.linesIterator.size
            val row = delta.point.row
            // A delta whose original text has no lines touches no rows and leaves column
            // unchanged; row 4 with two original lines gives rows {4, 5}.
            val is = if (size == 0) Set[Int]() else (row until (row + size)).toSet
            column = Math.max(column, linesToColumn(is))

            val origLines = delta.original.linesIterator.toSeq
            val revLines = delta.revised.linesIterator.toSeq
            // Line deltas whose original and revised line sequences are equal are dropped, but the
            // key is still recorded in lineGroup below, possibly with an empty set.
            if (origLines != revLines) ds += jp.dalmero.mive.diff.Delta(row, origLines, revLines)
          }
          case DeltaType.Word => {
            // word deltas are grouped by row, then by key
            val row = delta.point.row
            val d = jp.dalmero.mive.diff.Delta[Char](delta.point.column, delta.original, delta.revised)

            wordGroup.get(row) match {
              case Some(m) => m.get(k) match {
                case Some(s) => s += d
                case None => m(k) = collection.mutable.Set(d)
              }
              case None => wordGroup(row) = collection.mutable.Map(k -> collection.mutable.Set(d))
            }
          }
        }
      }
      // A key whose diff yields the same column as an earlier key joins that key's bucket.
      lineGroup.get(column) match {
        case Some(m) => m(k) = ds.toSet
        case None => lineGroup(column) = collection.mutable.Map(k -> ds.toSet)
      }
    }

    val deltaGroups = collection.mutable.Set[DeltaGroup[K]]()
    for {
      (column, lineMap) <- lineGroup
    } {
      @inline
      def linesToString(lines: Seq[String]): String = lines match {
        case Seq() => ""
        // Joins lines with "\n" and leaves no trailing newline: Seq("ab", "c") flattens to a, b,
        // \n, c, \n, and init removes the last \n to give "ab\nc".
        case lines => lines.flatMap(x => x :+ "\n").init.mkString("")
      }

      val lineDiffMap = lineMap.map { case (k, set) => k -> jp.dalmero.mive.diff.Diff(set.toSet) }.toMap

      // Only keys paired with Some revised sequence are kept in each resulting DeltaGroup; None
      // entries are dropped.
      val diffGroup = jp.dalmero.mive.diff.DiffGroupBuilder(original.lines)(lineDiffMap)
      for (delta <- diffGroup.deltas) {
        deltaGroups += DeltaGroup(
          DeltaType.Line,
          Point(delta.offset, 0),
          linesToString(delta.original),
          delta.revisedSeqs.collect { case (k, Some(s)) => k -> linesToString(s) })
      }
    }

    for {
      (row, wordMap) <- wordGroup
    } {
      val wordDiffMap = wordMap.map { case (k, set) => k -> jp.dalmero.mive.diff.Diff(set.toSet) }.toMap

      // Here the base sequence is the characters of that row's original line, so each delta offset
      // is a column within that row.
      val diffGroup = jp.dalmero.mive.diff.DiffGroupBuilder[K, Char](original.lines(row))(wordDiffMap)
      for (delta <- diffGroup.deltas) {
        deltaGroups += DeltaGroup(
          DeltaType.Word,
          Point(row, delta.offset),
          delta.original.mkString(""),
          delta.revisedSeqs.collect { case (k, Some(s)) => k -> s.mkString("") })
      }
    }

    DiffGroup(deltaGroups.toSet)
  }

}
