/*
 * Runs JGit's HistogramDiff over plain Scala sequences. Each Seq is wrapped as a JGit Sequence and
 * compared element by element with == and hashCode. Each resulting Edit becomes a Delta holding
 * the original offset and the removed and added elements.
 */
package jp.dalmero.mive.diff

import scala.collection.JavaConversions._

import org.eclipse.jgit.diff._

class HistogramDiffAlgorithm[V] extends DiffAlgorithm[V] {
  private[this] case class SequenceWrapper[A](seq: Seq[A]) extends Sequence {
    override def size(): Int = seq.size
  }

  private[this] val mAlgorithm = new HistogramDiff

  private[this] def comparator[A] = new SequenceComparator[SequenceWrapper[A]] {
    def equals(a: SequenceWrapper[A], ai: Int, b: SequenceWrapper[A], bi: Int) = a.seq(ai) == b.seq(bi)

    def hash(seq: SequenceWrapper[A], ptr: Int) = seq.seq(ptr).hashCode
  }

  def apply(original: Seq[V])(revised: Seq[V]) = {
    val editList = mAlgorithm.diff(comparator[V], SequenceWrapper(original), SequenceWrapper(revised))
    Diff(
      asScalaBuffer(editList).toSet[Edit] map {
        edit =>
          // Takes the elements whose index lies in [begin, end), so an edit spanning original
          // indices 2 to 4 yields elements 2 and 3.
          val a = for (x <- original.zipWithIndex if edit.getBeginA <= x._2 && x._2 < edit.getEndA) yield x._1
          val b = for (x <- revised.zipWithIndex if edit.getBeginB <= x._2 && x._2 < edit.getEndB) yield x._1
          Delta(edit.getBeginA, a, b)
      }
    )
  }
}
