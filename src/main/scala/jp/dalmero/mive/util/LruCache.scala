/*
 * Keeps at most size entries, each stamped with its last read or write time in milliseconds,
 * evicting the stalest one when space runs out.
 */
package jp.dalmero.mive.util

import java.util.Date
import scala.collection.mutable

class LruCache[Key, Value](size: Int) extends Cache[Key, Value] {

  private[this] val mBuffer: mutable.Map[Key, (Value, Long)] = mutable.Map()

  def get(key: Key): Option[Value] = {
    mBuffer.get(key) match {
      case Some((value, _)) =>
        // refresh the access time of the entry
        mBuffer(key) = (value, new Date().getTime)
        Some(value)
      case None => None
    }
  }

  def put(key: Key)(value: Value) = {
    // Overwriting an existing key never evicts; minBy scans every entry to find the oldest stamp.
    if (!mBuffer.contains(key) && mBuffer.size >= size) {
      val oldestEntry = mBuffer.minBy { case (_, (_, v)) => v }
      mBuffer -= oldestEntry._1
    }
    mBuffer(key) = (value, new Date().getTime)
  }

  def clear() = mBuffer.clear
}
