/*
 * Memoizes diff results in an LRU cache keyed by the (original, revised) pair, so only cache
 * misses reach the wrapped algorithm.
 */
package jp.dalmero.mive.diff

import jp.dalmero.mive.Settings
import jp.dalmero.mive.util.{Cache, LruCache}

trait CachedDiffAlgorithm[V] extends DiffAlgorithm[V] {
  private[this] val cache = new LruCache[(Seq[V], Seq[V]), Diff[V]](Settings.diffCacheSize)

  /**
   * abstract override means this trait must be mixed in after a concrete apply, which super.apply
   * calls.
   */
  abstract override def apply(original: Seq[V])(revised: Seq[V]): Diff[V] = cachedApply((original, revised))

  private[this] val cachedApply = Cache.withCache(cache) { x: (Seq[V], Seq[V]) =>
    super.apply(x._1)(x._2)
  }

}
