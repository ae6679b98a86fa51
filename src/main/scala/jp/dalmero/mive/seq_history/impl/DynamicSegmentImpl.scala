/*
 * Tracks a segment's write point (offset) as edits before it shift the text, and lets both offset
 * fields be rolled back. Content is read by expanding each id through chunkTable, and ids with no
 * entry add nothing. While the segment is open, relativeOffset is None and update moves the
 * offset. Close stores the distance from the edit point, and reopen sets the offset to a new
 * position plus that distance.
 */
package jp.dalmero.mive.seq_history.impl

import jp.dalmero.mive.seq_history.DynamicSegment
import jp.dalmero.mive.util.RollbackableCollection
import jp.dalmero.mive.util.RollbackableVariable

final class DynamicSegmentImpl[V](
  chunkTable: ChunkTable[V], 
  private[this] val ids: Seq[ChunkId], 
  initialOffset: Int,
  initialRelativeOffset: Option[Int]
) extends DynamicSegment[V] with RollbackableCollection {
  def chunkIds: Seq[ChunkId] = {
    ids.flatMap(chunkTable.chunkIds(_).getOrElse(Seq()))
  }
  def chunks: Seq[Chunk[V]] = {
    ids.flatMap(chunkTable.chunks(_).getOrElse(Seq()))
  }
  def data: Seq[V] = {
    chunks.flatMap(_.values)
  }
  private[this] val mOffset: RollbackableVariable[Int] = RollbackableVariable(initialOffset)
  def offset = mOffset.variable
  private[this] val mRelativeOffset: RollbackableVariable[Option[Int]] = RollbackableVariable(initialRelativeOffset)
  def relativeOffset = mRelativeOffset.variable

  /**
   * 変更が書き込み点より前方で行われた場合，
   *   後方でオフセットシフトが起きていなければ書き込み点までシフト
   *   後方でオフセットシフトが起きていれば，その変更幅だけずらす．
   * 変更が書き込み点より後方で行われた場合
   *   前方でオフセットシフトが起きていても何もしない
   */
  def update(offset: Int)(delta: Int) = {
    require(delta != 0)
    if(relativeOffset.isEmpty && offset < this.offset) {
      // Deleting 8 at position 4 while offset is 10 gives max(4, 2) = 4, so a deletion spanning
      // the write point clamps it to the edit position.
      mOffset.variable = math.max(offset, this.offset + delta)
    }
  }
  /**
   * 変更は必ず書き込み点より後方で行われる．
   * 前方でオフセットシフトが起きていてもいなくても何もしない
   */
  def close(offset: Int)(delta: Int) = {
    require(relativeOffset.isEmpty)
    require(offset <= this.offset)
    require(delta < 0)
    // The distance is taken before update moves the offset.
    val x = this.offset - offset
    update(offset)(delta)
    mRelativeOffset.variable = Some(x)
  }

  def reopen(offset: Int) = {
    require(relativeOffset.isDefined)
    mOffset.variable = offset + relativeOffset.get
    mRelativeOffset.variable = None
  }

  protected[this] val rollbackableElements = List(
    mOffset,
    mRelativeOffset
  )
}
