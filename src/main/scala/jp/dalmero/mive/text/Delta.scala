/*
 * One word-level or line-level change at a point, with its original and revised text.
 */
package jp.dalmero.mive.text

import jp.dalmero.mive.text.DeltaType._

case class Delta(tpe: DeltaType, point: Point, original: String, revised: String)
