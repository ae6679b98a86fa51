/*
 * Groups alternative fragments and picks one as the selected choice, depending on whether any of
 * them is enabled.
 */
package jp.dalmero.mive.micro_versions.impl

import jp.dalmero.mive
import mive.seq_history.Edit
import mive.micro_versions.{Dimension, Enabled, Disabled}

class DimensionImpl[V, E <: Edit[V]](val choices: Seq[FragmentImpl[V, E]]) extends Dimension[V, E, FragmentImpl[V, E]] {
    def isEnabled: Boolean = choices.exists(_.isEnabled)

    def selected: FragmentImpl[V, E] =
        // Starting from root, an enabled dimension ends on the last enabled choice in order;
        // otherwise the pick moves only to a fragment in the current pick's Disabled
        // inflatedFragments.
        choices.foldLeft(root){ (selected, fragment) =>
            if (fragment.status.isInstanceOf[Enabled[V, E, FragmentImpl[V, E]]] && isEnabled) fragment
            else if (isEnabled) selected
            else selected.status match {
                case status: Disabled[V, E, FragmentImpl[V, E]] if status.inflatedFragments.contains(fragment) => fragment
                case _ => selected
            }
        }
}
