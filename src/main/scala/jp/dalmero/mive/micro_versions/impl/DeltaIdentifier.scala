/*
 * Decides whether a delta between two value sequences implements a new feature.
 */
package jp.dalmero.mive.micro_versions.impl

import jp.dalmero.mive
import mive.diff
import diff.Delta

trait DeltaIdentifier[V] {
    def isImplementingNewFeature(delta: Delta[V])(before: Seq[V])(after: Seq[V]): Boolean
}
