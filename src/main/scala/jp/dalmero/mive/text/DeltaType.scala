/*
 * Enumeration of how fine a change is: Word or Line.
 */
package jp.dalmero.mive.text

object DeltaType extends Enumeration {
  type DeltaType = Value
  val Word, Line = Value
}
