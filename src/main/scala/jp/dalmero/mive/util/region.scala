/*
 * Represents sets of integers as half-open spans, with membership, containment, overlap and union.
 * An Interval covers one span [begin, begin + length), while an IntervalSet sorts and merges its
 * intervals once when built, and all its queries run over that merged list. Union always returns
 * an IntervalSet. Equality is mutual containment, so an Interval and an IntervalSet covering the
 * same integers are equal.
 */
package jp.dalmero.mive.util

sealed trait Region {
  def size: Int

  def contains(n: Int): Boolean

  def contains(region: Region): Boolean

  def overlaps(region: Region): Boolean

  def union(region: Region): Region

  def ++(region: Region): Region = union(region)

  override def equals(other: Any): Boolean = {
    other match {
      case r2: Region => this.contains(r2) && r2.contains(this)
      case _ => false
    }
  }

  // Equal regions cover the same integers, so they have the same size.
  override def hashCode: Int = size
}

final case class Interval(begin: Int, length: Int) extends Region with Serializable {

  override def size: Int = length

  override def contains(n: Int): Boolean = begin <= n && n < begin + length

  override def contains(region: Region): Boolean = {
    region match {
      // Interval[2, 5) contains Interval(3, 2), since 2 <= 3 and 3 + 2 <= 5.
      case Interval(b, l) => begin <= b && b + l <= begin + length
      case r: IntervalSet => r.normalizedIntervals.forall(contains(_))
    }
  }

  override def overlaps(region: Region): Boolean = {
    region match {
      // True when either start lies inside the other span; touching spans such as [0, 3) and [3,
      // 5) do not overlap.
      case Interval(b, l) => begin <= b && b < begin + length || b <= begin && begin < b + l
      case r: IntervalSet => r.overlaps(this)
    }
  }

  override def union(region: Region): IntervalSet = {
    region match {
      case i: Interval => IntervalSet(Seq(i, this))
      case is: IntervalSet => IntervalSet(is.normalizedIntervals :+ this)
    }
  }

  override def toString = s"Interval[$begin, ${begin + length})"
}

final class IntervalSet(intervals: Seq[Interval]) extends Region {
  // sorted by begin, with overlapping or adjacent intervals merged
  val normalizedIntervals = {

    val sortedIntervals = intervals.toSeq sortBy (_.begin)

    sortedIntervals.foldLeft(Seq[Interval]()) { (is, i) =>
      is.lastOption match {
        case Some(last) => {
          // Merges adjacent spans too, so [0, 3) then [3, 5) become [0, 5).
          if (last.overlaps(i) || last.begin + last.length == i.begin) {
            // Taking the max keeps last's end when i lies inside it: [0, 10) then [2, 3) stays [0,
            // 10).
            val end = Math.max(last.begin + last.length, i.begin + i.length)
            is.dropRight(1) :+ Interval(last.begin, end - last.begin)
          } else {
            is :+ i
          }
        }
        case _ => is :+ i
      }
    }
  }

  /**
   * The sum counts no integer twice, because merged pieces are disjoint.
   */
  override def size: Int = normalizedIntervals.map(_.size).sum

  override def contains(n: Int): Boolean = normalizedIntervals.exists(_.contains(n))

  override def contains(region: Region): Boolean = {
    region match {
      case r: Interval => normalizedIntervals.exists(_.contains(r))
      // Each merged piece must fit inside a single piece of this set; merged pieces never touch,
      // so no contained piece can span two of them.
      case r: IntervalSet => r.normalizedIntervals.forall(i1 => normalizedIntervals.exists(_.contains(i1)))
    }
  }

  override def overlaps(region: Region): Boolean = {
    region match {
      case r: Interval => normalizedIntervals.exists(_.overlaps(r))
      case r: IntervalSet => r.normalizedIntervals.exists(i1 => normalizedIntervals.exists(_.overlaps(i1)))
    }
  }

  override def union(region: Region): IntervalSet = {
    region match {
      case i: Interval => IntervalSet(normalizedIntervals :+ i)
      case is: IntervalSet => IntervalSet(normalizedIntervals ++ is.normalizedIntervals)
    }
  }

  override def toString = "IntervalSet(" + normalizedIntervals.mkString(",") + ")"
}

object IntervalSet {
  def apply(intervals: Seq[Interval]): IntervalSet = new IntervalSet(intervals)
}
