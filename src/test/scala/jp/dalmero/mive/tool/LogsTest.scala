/*
 * Checks the files written under the working directory's logs folder. The repository log must hold
 * the request and response of an Open. The timer report must name the commit call it measured. The
 * text file is named after its temporary directory, so each test instance uses a name not used by
 * earlier runs.
 */
package jp.dalmero.mive.tool

import java.nio.file.Files
import org.junit.Test
import org.junit.Assert._

import jp.dalmero.mive.api.impl.RepositoryImpl
import logger.{Logger, RepositoryDataReporter}
import timer.Timer

class LogsTest {
  private[this] val dir = Files.createTempDirectory("mive").toFile
  private[this] val name = dir.getName + ".txt"
  Files.write(new java.io.File(dir, name).toPath, "one two\n".getBytes("UTF-8"))
  private[this] val logs = new java.io.File("logs")
  logs.mkdirs()

  private[this] def read(f: java.io.File) = new String(Files.readAllBytes(f.toPath), "UTF-8")

  @Test def repositoryLogHoldsEachRequestAndItsResponse(): Unit = {
    Logger.activateFile()
    try new RepositoryImpl(dir) with RepositoryDataReporter applyFromJava ("Open", "\"" + name + "\"")
    finally Logger.deactivateFile()
    assertTrue(read(new java.io.File(logs, "repository.log")).contains(
      s""""name":"Open","request":"$name","response":{"fileName":"$name","text":"one two\\n"}"""))
  }

  @Test def timerReportNamesEachMeasuredCall(): Unit = {
    Timer.activate()
    try {
      new RepositoryImpl(dir).applyFromJava("Commit", s"""{"fileName":"$name","text":"one three\\n"}""")
      // Quit runs before deactivate, inside the try, so the report is written before it is read
      // below.
      Timer.quit()
    } finally Timer.deactivate()
    // The report is split on "---", and the second part is taken as the summary of named calls.
    val summary = read(new java.io.File(reporter.ReportFileUtils.fileName("Timer"))).split("---")(1)
    assertTrue(summary.contains("MicroVersionsSystem-commit"))
  }
}
