/*
 * Like Delta, but holds a separate revised text for each key K.
 */
package jp.dalmero.mive.text

import jp.dalmero.mive.text.DeltaType._

case class DeltaGroup[K](tpe: DeltaType, point: Point, original: String, revisedText: Map[K, String])
