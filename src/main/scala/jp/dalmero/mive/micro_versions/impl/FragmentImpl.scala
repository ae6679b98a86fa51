/*
 * Tracks one normal edit as a fragment, together with the edits that currently stand for it, the
 * times it was touched and its status. Each update adds a time, replaces the latest edits and the
 * status together, then asserts the invariants.
 */
package jp.dalmero.mive.micro_versions.impl

import jp.dalmero.mive
import java.util.Date
import scala.collection.mutable.{Set => MutableSet}

import mive.seq_history.{NormalEdit, RevertEdit, Edit}
import mive.micro_versions.{Fragment, Status, Enabled}

class FragmentImpl[V, E <: Edit[V]](time: Date, val originalEdit: E) extends Fragment[V, E] {
    private[this] var mLatestEdits: Set[E] = Set(originalEdit)
    private[this] val mTimeSet: MutableSet[Date] = MutableSet(time)
    private[this] var mStatus: Status = Enabled[V, E, FragmentImpl[V, E]](Set.empty)

    // Only a normal edit can start a fragment; revert edits come in later through update.
    assert(originalEdit.tpe == NormalEdit)

    def latestEdits: Set[E] = mLatestEdits.toSet
    def timeSet: Set[Date] = mTimeSet.toSet
    def status: Status = mStatus

    override def toString(): String = originalEdit.toString
    def update(time: Date)(revertEdits: Set[E])(status: Status): Unit = {
        mTimeSet += time
        mLatestEdits = revertEdits
        mStatus = status
        checkInvariantCondition()
    }

    // invariant condition
    private[this] def checkInvariantCondition(): Unit = {
        assert(mLatestEdits.nonEmpty)
        assert(mTimeSet.nonEmpty)
        mLatestEdits.foreach{ edit =>
            edit.tpe match {
                case NormalEdit => assert(edit == originalEdit)
                case RevertEdit(_, edit_) => assert(edit_ == originalEdit)
            }
        }
        // All reverts among the latest edits must share one sign, and that sign must agree with
        // isEnabled: true means enabled, false means disabled.
        assert(mLatestEdits.map(_.tpe).collect{ case RevertEdit(sign, _) => sign }.toSet.size <= 1)
        val sign = mLatestEdits.map(_.tpe).collect{ case RevertEdit(sign, _) => sign }.toSeq(0)
        assert(
            if(sign) isEnabled
            else !isEnabled
        )
    }
}
