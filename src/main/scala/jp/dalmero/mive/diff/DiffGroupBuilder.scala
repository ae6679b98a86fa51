/*
 * Merges the deltas of several diffs over one original sequence into groups whose ranges overlap
 * or touch, so conflicts can be judged per group. Each key's deltas wait in a queue. A target
 * interval grows as overlapping heads are taken. When a pass takes nothing, the group is closed by
 * rebuilding each key's text over that range.
 */
package jp.dalmero.mive.diff

import jp.dalmero.mive.util.Interval

import scala.util.control.Breaks

/**
  * 複数の差分(Diff)から、コンフリクトを判定する粒度の差分(DiffGroup)を作成するクラスです
  */
object DiffGroupBuilder {

  /**
    * 2つの区間が重複または隣接しているかを判定します
    */
  private def overlapOrNeighbor(i1: Interval)(i2: Interval): Boolean =
    // Adding one to both lengths makes touching ranges count: (2,1) and (3,2) become (2,2) and
    // (3,3), which overlap. An empty insertion interval also gets length one.
    Interval(i1.begin, i1.length + 1) overlaps Interval(i2.begin, i2.length + 1)

  private def intervalOf[V](d: Delta[V]) = Interval(d.offset, d.original.size)

  def apply[K, V](original: Seq[V])(diffSeq: Map[K, Diff[V]]): DiffGroup[K, V] = {
    import scala.collection.mutable
    // buffer holds the deltas taken into the open group, and notProcess holds the ones not yet
    // taken, head first.
    class Progress(var buffer: Seq[Delta[V]], var notProcess: Seq[Delta[V]])
    var target: Option[Interval] = None
    val ps = mutable.Map[K, Progress]()
    val deltaGroups: mutable.Buffer[DeltaGroup[K, V]] = mutable.Buffer()

    for ((k, d) <- diffSeq) ps += (k -> new Progress(Seq(), d.deltas.reverse))

    val b = new Breaks
    var cnt: Int = 0
    // ループ回数の上限として用いるdeltaの総数
    val deltaSum = diffSeq.map(_._2.deltas.size).sum

    b.breakable {
      while (true) {
        if (ps.values.forall(_.notProcess.isEmpty)) {
          b.break()
        }
        if (target.isEmpty) {
          // A new group starts at the lowest offset among all keys' next deltas; the check above
          // ensures at least one exists.
          val focused = ps.values.toSeq.flatMap(_.notProcess.headOption).sortBy(_.offset).head
          target = Some(intervalOf(focused))
        }
        var isAdded = false
        for ((key, progress) <- ps) {
          progress.notProcess.headOption match {
            // Only one delta per key is taken each pass, so passes repeat until one adds nothing.
            case Some(d) if overlapOrNeighbor(intervalOf(d))(target.get) =>
              progress.buffer = progress.buffer :+ d
              progress.notProcess = progress.notProcess.tail
              isAdded = true

              // target を必要に応じて更新
              val is = target.get.union(intervalOf(d))
              // The target spans from the first to the last piece of the union, so any gap between
              // them is covered too.
              val begin = is.normalizedIntervals.head.begin
              val end = is.normalizedIntervals.last match { case Interval(b, l) => b + l }
              target = Some(Interval(begin, end - begin))

            case _ => // nothing
          }
        }
        // raise up
        if (!isAdded || ps.values.forall(_.notProcess.isEmpty)) {
          val (offset, l) = target.get match { case Interval(b, l) => (b, l) }
          val deleted = original.slice(offset, offset + l)
          val revisedSeqs = for ((key, progress) <- ps) yield {
            var text: Seq[V] = deleted
            // Deltas are applied from last taken to first, with offsets made relative to the
            // target start; when the taken offsets rise, no patch shifts a position still to be
            // patched.
            for (Delta(deltaOffset, deltaOriginal, deltaRevised) <- progress.buffer.reverse) {
              text = text.patch(deltaOffset - offset, deltaRevised, deltaOriginal.size)
            }
            // A key whose deltas leave the range as in the original maps to None.
            if (text != deleted) {
              (key -> Some(text))
            } else {
              (key -> None)
            }
          }
          deltaGroups += DeltaGroup(offset, deleted, revisedSeqs.toMap)
          for ((key, progress) <- ps) {
            progress.buffer = Seq()
          }
          target = None
        }
        cnt = cnt + 1
        // 無限ループ防止
        // A delta far from the others takes two rounds: one adds it, one closes its group.
        if(cnt > 2 * deltaSum) b.break()
      }
    }

    DiffGroup(deltaGroups.toSet)
  }

}
