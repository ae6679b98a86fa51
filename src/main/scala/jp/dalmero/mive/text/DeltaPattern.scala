/*
 * Enumeration of three delta patterns: Hold, Insert and Delete.
 */
package jp.dalmero.mive.text

object DeltaPattern extends Enumeration {
  type DeltaPattern = Value
  val Hold, Insert, Delete = Value
}
