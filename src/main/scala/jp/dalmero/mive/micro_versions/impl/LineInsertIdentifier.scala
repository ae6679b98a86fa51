/*
 * Treats a change as a new feature when a line-level diff of the joined text has some delta with
 * no original lines, that is, a pure insertion.
 */
package jp.dalmero.mive.micro_versions.impl

import jp.dalmero.mive
import mive.diff
import diff._

object LineInsertIdentifier extends DeltaIdentifier[Char] {
    def isImplementingNewFeature(delta: Delta[Char])(before: Seq[Char])(after: Seq[Char]): Boolean = {
        val algorithm = hdiff[String]
        val d = algorithm(before.mkString("").linesIterator.toList)(after.mkString("").linesIterator.toList)
        d.deltas.exists(_.original.isEmpty)
    }
}
