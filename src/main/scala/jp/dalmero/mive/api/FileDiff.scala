/*
 * Message type that pairs a file name with a Diff over String elements.
 */
package jp.dalmero.mive.api

import jp.dalmero.mive.diff.Diff

final case class FileDiff(fileName: FileName, diff: Diff[String])
