/*
 * Ordered runs of text, each tagged Hold, Delete or Insert.
 */
package jp.dalmero.mive.text

import jp.dalmero.mive.text.DeltaPattern._

case class ReadableDiff(words: Seq[(DeltaPattern, String)])
