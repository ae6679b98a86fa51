/*
 * Declares a key-value cache interface and a helper that wraps a function so its results are
 * reused through that cache.
 */
package jp.dalmero.mive.util

trait Cache[Key, Value] {
  def get(key: Key): Option[Value]

  def put(key: Key)(value: Value): Unit

  def clear(): Unit
}

object Cache {
  def withCache[Key, Value](cache: Cache[Key, Value])(func: Key => Value): Key => Value = key => {
    cache.get(key) match {
      case Some(x) => x
      case None => {
        // On a miss, func runs and its result is stored, so later calls with that key skip func.
        val value = func(key)
        cache.put(key)(value)
        value
      }
    }
  }
}
