/*
 * Central configuration: candidate limits are reactive rx.Var values, while ports and cache sizes
 * are fixed constants.
 */
package jp.dalmero.mive

object Settings {

  object candidate {
    val numberOfMaxDimension = rx.Var(8)
    val numberOfMaxSearchResults = rx.Var(30)
  }

  val repositoryPort = 8080
  val monitorPort = 8081

  val diffCacheSize = 10
  val uvsCacheSize = 5
}
