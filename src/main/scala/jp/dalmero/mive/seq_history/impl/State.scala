/*
 * Keeps a sequence as an ordered list of top-level chunk ids, each expanded through a ChunkTable,
 * plus segments that hold deleted chunk ids so they can be restored later. replace applies each
 * diff delta in turn: it splits chunks at the delta's boundaries, moves the covered ids into a new
 * segment, and splices a new chunk in for the inserted values. restore puts a segment's chunks
 * back at its offset. The derived views (chunkIds, chunks, values and intervals) are cached only
 * while canMemorize is true; replace, restore and rollbackTo clear the caches first and turn
 * caching back on at the end.
 */
package jp.dalmero.mive.seq_history.impl

import scala.collection.mutable.Buffer

import jp.dalmero.mive.diff.Diff
import jp.dalmero.mive.seq_history._
import jp.dalmero.mive.util.Checkpoint
import jp.dalmero.mive.util.Interval
import jp.dalmero.mive.util.Rollbackable
import jp.dalmero.mive.util.RollbackableCollection
import jp.dalmero.mive.util.RollbackableVariable
import jp.dalmero.mive.util.RollbackableTraversable

/**
 * The data structure to represent an original sequence and segments on it.
 */
final class State[V] extends RollbackableCollection {

  protected[impl] val chunkTable = new ChunkTable[V]()

  /**
   * Top-level ids. Each one is expanded through chunkTable, so a divided chunk shows up as its
   * parts.
   */
  private[this] val mChunkIds = RollbackableVariable[Seq[ChunkId]](Seq())
  private[this] val mSegments = RollbackableTraversable[DynamicSegmentImpl[V], Set[DynamicSegmentImpl[V]]](Set())
  /**
   * Maps each deletion segment to the segments its deletion closed, so restore can reopen them.
   */
  private[this] val mConflictRelation = RollbackableVariable[Map[DynamicSegmentImpl[V], Set[DynamicSegmentImpl[V]]]](Map())

  /**
   * These four are the pieces that checkpoint and rollback act on together.
   */
  protected[this] val rollbackableElements: List[Rollbackable] = List(mChunkIds, chunkTable, mSegments, mConflictRelation)

  def segments: Set[DynamicSegmentImpl[V]] = mSegments.variable

  private[this] var chunkIdsOpt: Option[Seq[ChunkId]] = None
  def chunkIds: Seq[ChunkId] = chunkIdsOpt match {
    case Some(x) => x
    case _ =>
      // An id missing from the table adds nothing, so the result can be shorter than mChunkIds.
      val r = mChunkIds.variable.flatMap(id => chunkTable.chunkIds(id).getOrElse(Seq()))
      if(canMemorize)
        chunkIdsOpt = Some(r)
      r
  }

  private[this] var chunksOpt: Option[Seq[Chunk[V]]] = None
  def chunks: Seq[Chunk[V]] = chunksOpt match {
    case Some(x) => x
    case _ =>
      val cs = mChunkIds.variable.flatMap(id => chunkTable.chunks(id).getOrElse(Seq()))
      if(canMemorize)
        chunksOpt = Some(cs)
      cs
  }

  private[this] var valuesOpt: Option[Seq[V]] = None
  def values: Seq[V] = valuesOpt match {
    case Some(x) => x
    case _ =>
      val vs = chunks.flatMap(_.values)
      if(canMemorize)
        valuesOpt = Some(vs)
      vs
  }

  /**
   * A live chunk gets its real position. A chunk held by a segment gets a zero-length interval at
   * that segment's offset. Any other id gets None.
   */
  def interval(id: ChunkId): Option[Interval] = chunkIdsWithInterval.find(_._1 == id) match {
    case Some((_, interval)) => Some(interval)
    case None =>
      segments.find(_.chunkIds.contains(id)).map(s => Interval(s.offset, 0))
  }

  /**
   * Clears the memoized values, rolls back and enables memoization again
   */
  override def rollbackTo(checkpoint: Checkpoint): Unit = {
    // Caching is off during the rollback, so no values from a half-restored state are stored.
    initialize()
    super.rollbackTo(checkpoint)
    canMemorize = true
  }

  private[this] var chunkIdsWithIntervalOpt: Option[Seq[(ChunkId, Interval)]] = None
  private[this] def chunkIdsWithInterval: Seq[(ChunkId, Interval)] = chunkIdsWithIntervalOpt match {
    case Some(x) => x
    case _ =>
      // Intervals are laid end to end. For example, chunks of lengths 3, 2 and 4 give (0,3), (3,2)
      // and (5,4).
      val ciwi = chunkIds.foldLeft(Seq[(ChunkId, Interval)]()){(x, c) =>
        val length = chunkTable.chunks(c).getOrElse(Seq()).flatMap(_.values).length
        x.lastOption match {
          case Some((_, last)) => x :+ (c, Interval(last.begin + last.length, length))
          case None => x :+ (c, Interval(0, length))
        }
      }
      if(canMemorize)
        chunkIdsWithIntervalOpt = Some(ciwi)
      ciwi
  }

  /**
   * Starts false, so nothing is cached until a replace, restore or rollback has finished.
   */
  private[this] var canMemorize = false

  private[this] def initialize(): Unit = {
    canMemorize = false
    chunkIdsOpt = None
    chunksOpt = None
    valuesOpt = None
    chunkIdsWithIntervalOpt = None
  }

  /**
   * Replace values following a given diff
   */
  def replace(diff: Diff[V])(tpe: EditType): Seq[ReplaceEdit[V]] = {
    // With caching off, every later read of chunkIdsWithInterval in this call is recomputed, so it
    // sees each division and splice as it happens.
    initialize()
    canMemorize = false

    val edits = Buffer[ReplaceEdit[V]]()

    // Each delta's offset is checked against the layout as earlier deltas in this loop have
    // already changed it.
    for(x <- diff.deltas) {
      val insertedId =
        if(x.revised.isEmpty) {
          None
        } else {
          Some(chunkTable.makeNewChunk(x.revised))
        }

      val deletedIds =
        if(x.original.isEmpty){
          Seq[ChunkId]()
        } else {
          val target = Interval(x.offset, x.original.length)
          // Divide the chunks on the boundary
          for((id, interval) <- chunkIdsWithInterval if interval.overlaps(target)){
            // For example, chunk interval (2,6) with target (4,3) is split at 4-2=2 and 7-2=5,
            // which isolates the deleted middle.
            if(interval.contains(target)) {
              // If the original chunk contains the deleted interval: The middle part will be newly internal chunk
              chunkTable.divide(id)(Set(x.offset - interval.begin, (x.offset + x.original.length) - interval.begin))
            } else if(interval.begin < x.offset){
              // If the original chunk intersects at right: The right side will be newly internal chunk
              chunkTable.divide(id)(Set(x.offset - interval.begin))
            } else if(x.offset < interval.begin + interval.size){
              // If the original chunk intersects at left: The left side will be newly internal chunk
              chunkTable.divide(id)(Set((x.offset + x.original.length) - interval.begin))
            }
          }

          // Gather all of chunk ids in the deleted interval
          val deletedIds = chunkIdsWithInterval.withFilter(p => target.contains(p._2)).map(_._1)

          // Make new segment for undo of delete
          val segment = new DynamicSegmentImpl[V](chunkTable, deletedIds, x.offset, None)
          // Open segments whose offset falls inside the deleted range, other than one starting
          // exactly at the deletion point, are closed and recorded as conflicts of the new
          // segment.
          val ss = mSegments.variable.filter(s => target.contains(s.offset) && s.relativeOffset.isEmpty && x.offset != s.offset)
          ss.foreach(_.close(x.offset)(- x.original.length))
          mConflictRelation.variable = mConflictRelation.variable + ((segment, ss))
          mSegments.variable = mSegments.variable + segment

          // This reads the expanded chunkIds, so the divided parts become top-level ids before the
          // deleted ones are removed.
          mChunkIds.variable = chunkIds.diff(deletedIds)

          deletedIds
        }

      for(id <- insertedId) {
        // The search runs on the layout as it stands after this delta's deletion.
        chunkIdsWithInterval.zipWithIndex.find{case ((cid, interval), idx) => interval.contains(x.offset)} match {
          case None =>
            // If there is no chunk, append new chunk at the end
            mChunkIds.variable = chunkIds :+ id
          case Some(((cid, interval), idx)) =>
            if(x.offset == interval.begin) {
              // If the old chunk starts with inserting point: Insert new chunk at the same index
              mChunkIds.variable = chunkIds.patch(idx, Seq(id), 0)
            } else {
              // Else: Insert new chunk at the next index
              chunkTable.divide(cid)(Set(x.offset - interval.begin))
              // chunkIds is recomputed after divide, so idx+1 counts positions in the divided
              // layout.
              mChunkIds.variable = chunkIds.patch(idx+1, Seq(id), 0)
            }
        }
      }

      edits += new ReplaceEdit[V](
        state = this,
        tpe = tpe,
        offset = x.offset,
        deleted = deletedIds,
        inserted = insertedId
      )
    }
    // Segment offsets are shifted once for the whole diff, after all splicing is done.
    updateSegments(diff)
    canMemorize = true
    edits.toList
  }

  /**
   * Restore chunks by given chunk ids
   */
  def restore(restoredChunkIds: Seq[ChunkId])(tpe: EditType): RestoreEdit[V] = {
    initialize()
    canMemorize = false

    // Expands the given ids into their current parts so they can be compared with a segment's
    // chunk ids.
    val ids = restoredChunkIds.flatMap(x => chunkTable.chunkIds(x).getOrElse(Seq()))

    // Only a segment whose ids match exactly is restored. If none matches, nothing changes, but an
    // edit is still returned.
    for(segment <- mSegments.variable.find(_.chunkIds == ids)) {
      val offset = segment.offset

      // The chunks go back in front of the live chunk that begins at the segment's offset. If no
      // chunk begins there, they are appended.
      val index = chunkIdsWithInterval.indexWhere(_._2.begin == offset)
      mChunkIds.variable = if(index == -1)
        chunkIds ++ ids
      else
        chunkIds.patch(index, ids, 0)

      mSegments.variable = mSegments.variable - segment

      // Counts the restored values so other segments can be shifted. Zero is skipped because
      // updateSegments requires a non-zero delta.
      val x = ids.foldLeft(0){(sum, id) => sum + chunkTable.chunks(id).map(_.map(_.values.size)).getOrElse(Seq()).sum}
      if(x != 0){
        updateSegments(offset)(x)
      }

      mConflictRelation.variable.get(segment).foreach(_.foreach(_.reopen(segment.offset)))
      mConflictRelation.variable = mConflictRelation.variable - segment
    }

    canMemorize = true
    new RestoreEdit[V](this, tpe, ids)
  }

  private[this] def updateSegments(offset: Int)(delta: Int): Unit = {
    // A zero shift would be a no-op, and it is rejected here.
    require(delta != 0)

    for(segment <- mSegments.variable){
      segment.update(offset)(delta)
    }
  }

  private[this] def updateSegments(diff: Diff[V]): Unit = {
    // Every segment gets every delta. At the same offset the removal is applied before the
    // insertion.
    for(segment <- mSegments.variable; x <- diff.deltas){
      if(x.original.nonEmpty)
        segment.update(x.offset)(-x.original.length)
      if(x.revised.nonEmpty)
        segment.update(x.offset)(x.revised.length)
    }
  }
}
