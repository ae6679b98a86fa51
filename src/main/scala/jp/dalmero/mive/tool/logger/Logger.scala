/*
 * Wraps a computation in begin and end trace lines, indented by nesting depth, which go to an
 * slf4j "console" logger only while logging is activated. The companion object holds global on/off
 * flags and one shared depth counter. Trace raises that counter around each wrapped call and
 * lowers it afterwards.
 */
package jp.dalmero.mive
package tool
package logger

import org.slf4j.LoggerFactory

trait Logger {
  protected[this] def loggerModuleName: String = this.getClass.getName

  def trace[R](target: => R)(tag: String): R =
    Logger.trace(target)(depth => {
      // One space per level, so at depth 2 the line reads "  Module-tag begin".
      val indent = (for(i <- 0 until depth) yield " ").mkString("");
      consoleLogger.foreach(_.debug(s"${indent}${loggerModuleName}-${tag} begin"))
    })(depth => {
      // Post receives the depth after it is lowered, so the end line lines up with its begin line.
      val indent = (for(i <- 0 until depth) yield " ").mkString("");
      consoleLogger.foreach(_.debug(s"${indent}${loggerModuleName}-${tag} end"))
    })
  protected[this] def consoleLogger = Logger.consoleLogger
  protected[this] def fileLogger = Logger.fileLogger
}

object Logger {
  import com.typesafe.scalalogging.{Logger => CommonLogger}

  def activateFile(): Unit = { isFileEnabled = true }
  def deactivateFile(): Unit = { isFileEnabled = false }
  def activate(): Unit = { isEnabled = true }
  def deactivate(): Unit = { isEnabled = false }

  private[this] var isEnabled: Boolean = false
  private[this] var isFileEnabled: Boolean = false
  /**
   * Shared by every Logger instance, so nested traced calls from different modules indent relative
   * to each other.
   */
  private[this] var depth: Int = 0

  // Runs target; while logging is enabled, pre and post get the current nesting depth
  def trace[R](target: => R)(pre: Int=>Unit)(post: Int=>Unit): R = {
    if(isEnabled) {
      pre(depth)
      depth += 1
    }
    val retval: R = target
    if(isEnabled) {
      depth -= 1
      post(depth)
    }
    retval
  }

  /**
   * Builds a new wrapper on each access and gives None when disabled, which callers skip through
   * foreach.
   */
  protected def consoleLogger: Option[CommonLogger] = if(isEnabled){
    Some(CommonLogger(LoggerFactory.getLogger("console")))
  }else None
  protected def fileLogger: Option[CommonLogger] = if(isFileEnabled){
    Some(CommonLogger(LoggerFactory.getLogger("file")))
  }else None
}
