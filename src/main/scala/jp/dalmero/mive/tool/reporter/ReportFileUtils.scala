/*
 * Builds log file paths under logs/ named by tag plus one run-wide timestamp.
 */
package jp.dalmero.mive.tool.reporter

import java.util.Date
import java.text.SimpleDateFormat

object ReportFileUtils {

  private[this] val mFormat = new SimpleDateFormat("yyyyMMdd-HHmmss")
  /**
   * Evaluated once at object initialization, so every tag in a run shares this stamp.
   */
  private[this] val mTimeString = mFormat.format(new Date().getTime())

  def fileName(tag: Object) = s"logs/${tag}-${mTimeString}.log"
  
}
