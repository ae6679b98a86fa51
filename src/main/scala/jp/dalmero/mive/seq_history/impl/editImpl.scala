/*
 * Builds the insert and delete fragments of an edit by looking up its chunk ids in a shared State.
 * Subclasses supply only the inserted and deleted chunk ids. EditImpl.content splits each list
 * into chunks with a non-empty interval in the state and chunks with an empty one. A replace edit
 * reports both lists, while a restore edit reports only inserted ones.
 */
package jp.dalmero.mive.seq_history
package impl

import jp.dalmero.mive.util.IntervalSet
import collection.mutable.{Map => MMap}

sealed trait EditImpl[V] extends Edit[V] {
  
  def content: Set[EditContent[V]] = {
    
    val (insertEnabled, insertDisabled) = values(insertedChunks)
    // The tuple order is swapped here: a deleted chunk with a non-empty interval is still present,
    // so it counts as disabled, while a deleted chunk with an empty interval counts as enabled.
    val (deleteDisabled, deleteEnabled) = values(deletedChunks)

    Set(
      EditContent(
        EditFragment[V](insertEnabled.toSeq.sortBy(_.offset), insertDisabled.toSeq.sortBy(_.offset)),
        EditFragment[V](deleteEnabled.toSeq.sortBy(_.offset), deleteDisabled.toSeq.sortBy(_.offset))))
  }

  protected[this] def state: State[V]

  protected[impl] def deletedChunks: Seq[ChunkId]

  protected[impl] def insertedChunks: Seq[ChunkId]
  
  // Splits the given chunks into fragments present in the current state (non-empty intervals)
  // and fragments of chunks whose interval is empty, each grouped by begin offset.
  private[this] def values(ids: Seq[ChunkId]): (Set[SeqFragment[V]], Set[SeqFragment[V]]) = {
    val used = MMap.empty[Int, Seq[V]]
    val unused = MMap.empty[Int, Seq[V]]
    // Interval offsets index into this concatenation of every chunk's values, so an interval [3,5)
    // reads the fourth and fifth values overall.
    val values = state.chunks.flatMap(_.values)

    for ( x <- IntervalSet(ids.flatMap(state.interval(_)).filterNot(_.size == 0)).normalizedIntervals ) {
      used.get(x.begin) match {
        // Fragments that share a begin offset are appended in iteration order, not replaced.
        case Some(s) => used(x.begin) = s ++ values.slice(x.begin, x.begin + x.length)
        case None => used(x.begin) = values.slice(x.begin, x.begin + x.length)
      }
    }
    // This loop runs only for its updates to unused; the yielded values are dropped.
    for {
      (id, interval) <- ids.flatMap(x => state.interval(x).map((x, _)))
      if interval.size == 0
    } yield {
      val b = interval.begin
      // Empty-interval chunks have no slice in the flattened values, so their values come from the
      // chunk table; an unknown id yields no values.
      val v = state.chunkTable.chunks(id).map(_.flatMap(_.values)).getOrElse(Seq.empty)
      unused.get(b) match {
        case Some(s) => unused(b) = s ++ v
        case None => unused(b) = v
      }
    }
    
    (used.map{ case(k, v) => SeqFragment[V](k, v) }.toSet,
     unused.map{ case(k, v) => SeqFragment[V](k, v) }.toSet)
  }
}

final class ReplaceEdit[V](
  protected[this] val state: State[V],
  val tpe: EditType,
  offset: Int,
  deleted: Seq[ChunkId],
  inserted: Option[ChunkId]
) extends EditImpl[V] {

  protected[impl] def deletedChunks: Seq[ChunkId] = {
    // Each id expands to its ids in the chunk table, and ids that are not found contribute
    // nothing.
    deleted.flatMap{ x => state.chunkTable.chunkIds(x).getOrElse(Seq.empty) }
  }

  protected[impl] def insertedChunks: Seq[ChunkId] = {
    inserted.map { x =>
      state.chunkTable.chunkIds(x).getOrElse(Seq.empty)
    }.getOrElse(Seq.empty)
  }
}

final class RestoreEdit[V](
  protected[this] val state: State[V],
  val tpe: EditType,
  restored: Seq[ChunkId]
) extends EditImpl[V] {

  /**
   * A restore deletes nothing, so the delete fragment of content is always empty.
   */
  protected[impl] val deletedChunks: Seq[ChunkId] = Seq.empty

  protected[impl] def insertedChunks: Seq[ChunkId] = {
    restored.flatMap{ x => state.chunkTable.chunkIds(x).getOrElse(Seq.empty) }
  }
}
