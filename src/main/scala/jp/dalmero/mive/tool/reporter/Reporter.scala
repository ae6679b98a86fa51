/*
 * Gives each reporter a lazily opened log file named after its runtime class, with buffered writes
 * that are only flushed by the close in writeReport. Callers append any intermediate reports first
 * and finish with writeReport.
 */
package jp.dalmero.mive.tool.reporter

import java.io.File
import java.io.FileWriter
import java.io.BufferedWriter

trait Reporter {

  protected[this] def name = getClass.getName

  lazy private[this] val fileName = ReportFileUtils.fileName(name)
  /**
   * Becomes None if opening fails, and then every later write is skipped.
   */
  lazy private[this] val writer = try {
      Some(new BufferedWriter(new FileWriter(fileName)))
    } catch {
      case _: Throwable => None
    }

  def writeIntermediateReport(report: String) = 
    try {
      if (!new File(fileName).exists) 
        new File(fileName).createNewFile
      writer.foreach { w =>
        w.write(report)
      }
    } catch {
      case _: Throwable => ()
    }

  /**
   * Unlike writeIntermediateReport, write errors propagate, but the finally block still closes and
   * flushes the writer.
   */
  def writeReport(report: String) =
    try {
      if (!new File(fileName).exists) 
        new File(fileName).createNewFile
      writer.foreach { w => 
        w.write(report) 
      }
    } finally {
      writer.foreach { w => 
        w.close() 
      }
    }

  def quit(): Unit
}
