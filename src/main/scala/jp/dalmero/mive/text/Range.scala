/*
 * Pair of Points marking the start and end of a span.
 */
package jp.dalmero.mive.text

case class Range(start: Point, end: Point)
