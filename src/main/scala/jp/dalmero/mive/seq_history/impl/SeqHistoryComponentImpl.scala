/*
 * Keeps an editable sequence together with a log of every edit applied to it, and can undo chosen
 * edits later. New normal edits are compared with earlier ones, and overlaps are recorded as edges
 * in a directed conflict graph. Revert works as a trial run: it checkpoints the state, the log and
 * the graph, replays the undo, stores the resulting values as an Operation, then rolls back. Apply
 * later replays that stored undo for real. Listeners get only the edits appended by edit or apply,
 * and either call discards all pending operations.
 */
package jp.dalmero.mive
package seq_history
package impl

import diff.{Delta, Diff}
import util._

trait SeqHistoryComponentImpl[V] extends SeqHistoryComponent[V] {

  type Edit = EditImpl[V]
  type DynamicSegment = DynamicSegmentImpl[V]

  class SeqHistoryImpl extends SeqHistory with RollbackableCollection {

    private[this] type Edit = EditImpl[V]
    private[this] type DynamicSegment = DynamicSegmentImpl[V]

    private[this] val mState = new State[V]
    private[this] val mLog = RollbackableVariable(Seq[Edit]())
    private[this] var mRegionalConflict = RollbackableVariable(DirectedGraph[Edit](Set(), Set()))
    private[this] val mListeners = collection.mutable.Map[SeqHistoryListenerId, Seq[Edit] => Unit]()
    private[this] var mOperations = collection.mutable.Map[Operation[V], Seq[Edit]]()

    /**
     * Checkpoints cover only these three. mOperations and mListeners are left out, so the
     * operation that revert stores survives its own rollbackTo.
     */
    protected[this] val rollbackableElements: List[Rollbackable] = List(
        mState,
        mLog,
        mRegionalConflict
      )

    def data: Seq[V] = {
      mState.values
    }

    def segments: Set[DynamicSegment] = {
      mState.segments
    }

    def log: Seq[Edit] = {
      mLog.variable
    }

    def regionalConflict: DirectedGraph[Edit] = {
      mRegionalConflict.variable
    }

    def edit(delta: Delta[V]): Unit = {
      // The log size is taken before the change so that log.drop(n) hands listeners just the new
      // edits.
      val n = log.size
      replace(delta)(NormalEdit)
      mListeners.values.foreach { 
        _(log.drop(n))
      }
      // Stored operations were computed against the older state, so they are dropped.
      mOperations.clear()
    }

    def revert(targets: Set[Edit]): Operation[V] = {
      // Filtering the log keeps log order and ignores targets that are not in the log.
      val targetsSortedBy = log.filter { x => targets.contains(x) }
      val cp = makeCheckpoint()
      doReverting(targetsSortedBy)
      val op = new Operation(mState.chunks.flatMap(_.values))
      mOperations += (op -> targetsSortedBy)
      rollbackTo(cp)
      removeCheckpoint(cp)
      op
    }

    def apply(operation: Operation[V]): Unit = {
      // Only operations returned by revert since the last edit or apply are accepted.
      require(mOperations contains operation)
      val n = log.size
      doReverting(mOperations(operation))
      mListeners.values.foreach { 
        _(log.drop(n))
      }
      mOperations.clear()
    }

    def areExclusiveEdits(e1: Edit, e2: Edit): Boolean = {
      // Two edits are exclusive when they share at least one deleted chunk id.
      e1.deletedChunks.exists(e2.deletedChunks.contains _)
    }

    def addListener(listener: Seq[Edit] => Unit): SeqHistoryListenerId = {
      val id = new SeqHistoryListenerId
      mListeners(id) = listener
      id
    }

    def removeListener(id: SeqHistoryListenerId): Unit = {
      if (mListeners contains id) {
        mListeners -= id
      }
    }

    private[this] def replace(delta: Delta[V])(tpe: EditType): Unit = {
      type Conflictee = Edit
      val conflictees = collection.mutable.Set[Conflictee]()

      // Collect earlier normal edits whose regions overlap the region replaced by this delta
      if (tpe == NormalEdit) {
        val conflictorR = Interval(delta.offset, delta.original.length)
        for (conflictee <- log.withFilter { _.tpe == NormalEdit }) {
          val conflicteeRs = for (c <- conflictee.content) yield {
            val insertedRs = c.insert.enabled.map { x => Interval(x.offset, x.data.length) }
            val deletedRs = c.delete.enabled.map { x => Interval(x.offset, x.data.length) }
            IntervalSet((insertedRs ++ deletedRs).toSeq)
          }
          if (conflicteeRs.exists { _ overlaps conflictorR }) {
            val conflicteeL = conflicteeRs.map { _.size }.max
            // A pair is skipped when the earlier edit's largest region and the replaced region
            // both have size zero.
            if (conflicteeL != 0 || conflictorR.size != 0) {
              conflictees += conflictee
            }
          }
        }
      }

      // The result of mState.replace is indexed and only its first edit is logged.
      val edit = mState.replace(Diff(Set(delta)))(tpe)(0)
      if (tpe == NormalEdit) {
        // Adds an edge from each overlapped earlier edit to the new edit.
        mRegionalConflict.variable = mRegionalConflict.variable ++ (conflictees map { (_, edit) }).toSet
      }
      mLog.variable = log :+ edit
    }

    private[this] def restore(restoredChunkIds: Seq[ChunkId])(tpe: EditType): Unit = {
      val edit = mState.restore(restoredChunkIds)(tpe)
      mLog.variable = log :+ edit
    }

    private[this] def doReverting(edits: Seq[Edit]) = {

      // Undo the edits newest first: remove inserted fragments, then restore deleted chunks
      for (edit <- edits.reverse) {
        val (sign, target) = edit.tpe match {
          // Reverting a revert flips its sign and keeps the original target.
          case RevertEdit(s, e) => (!s, e)
          case NormalEdit => (false, edit)
        }

        for (SeqFragment(offset, data) <- edit.content.toSeq(0).insert.enabled.reverse) {
          // Each inserted fragment is removed by a delta with empty replacement. Its RevertEdit
          // type skips the conflict check.
          replace(Delta(offset, data, Seq()))(RevertEdit(sign, target))
        }

        // Only deleted chunks that are absent now are restored, so nothing is logged when none are
        // missing.
        val rs = edit.deletedChunks diff mState.chunkIds
        if (rs.nonEmpty) {
          restore(rs)(RevertEdit(sign, target))
        }

      }

    }

    private[this] def findConflictedEdits(seeds: Set[Edit]): Set[Edit] = {
      val g = mRegionalConflict.variable
      // This looks one step ahead only: the seeds plus their direct successors, meaning later
      // edits that overlapped them.
      val x = seeds.flatMap { s => g.diSuccessorsOf(s) }
      val y = x collect { case e: Edit => e }
      seeds ++ y
    }

  }
}
