/*
 * Starts two local HTTP servers for a repository rooted at the first argument, or at the working
 * directory when no argument is given. One server passes each request to the repository's command
 * entry point. The other renders HTML pages from the components the repository reports per file
 * name. Those components are gathered through a listener into a map that only the monitor reads.
 * Both servers share one single-thread executor, so handling a command and rendering a page never
 * run at once. Logging and timing are switched on before either server starts, and a shutdown hook
 * quits the timer.
 */
package jp.dalmero.mive

import java.net.InetSocketAddress
import java.util.concurrent.{Executor, Executors}
import com.sun.net.httpserver.{HttpExchange, HttpHandler, HttpServer}
import scala.io.Source
import scala.util.control.NonFatal

import api.impl.RepositoryImpl
import candidate.CandidateSetBuilderComponent
import tool.logger.{Logger, RepositoryDataReporter, RepositoryLogger}
import tool.timer.Timer
import tool.visualizer.{CharStringifier, MicroVersionsSystemVisualizer, SeqHistoryVisualizer}

/**
 * Serves the repository's commands as `POST /<command>` and a monitor of each opened file.
 */
object Main {
  def main(args: Array[String]): Unit = {
    val rootDir = new java.io.File(if (args.isEmpty) "." else args(0))
    val repository = new RepositoryImpl(rootDir) with RepositoryLogger with RepositoryDataReporter
    val components = collection.mutable.Map[String, CandidateSetBuilderComponent]()
    // Keyed by file name, so a later report for the same name replaces the earlier component.
    repository.addListener { (name, component) => components(name) = component }

    // File logging writes under this folder, which is where the repository log,
    // logs/repository.log, ends up.
    new java.io.File("logs").mkdirs()
    Logger.activate()
    Logger.activateFile()
    Timer.activate()
    sys.addShutdownHook { Timer.quit() }

    // One thread, so the monitor never reads a component while a request changes it.
    val executor = Executors.newSingleThreadExecutor()
    serve(Settings.repositoryPort)(executor) { exchange =>
      // For example, a request to /Open gives the command "Open"; the whole body, read as UTF-8,
      // goes to the repository unchanged.
      val command = exchange.getRequestURI.getPath.stripPrefix("/")
      val in = Source.fromInputStream(exchange.getRequestBody, "UTF-8").mkString
      (200, "application/json", repository.applyFromJava(command, in))
    }
    serve(Settings.monitorPort)(executor) { exchange =>
      // The limit of 3 keeps slashes inside the name: "/SeqHistory/d/a.txt" splits into "",
      // "SeqHistory" and "d/a.txt".
      exchange.getRequestURI.getPath.split("/", 3) match {
        case Array("", "SeqHistory", name) if components contains name =>
          (200, "text/html", new SeqHistoryVisualizer[Char](CharStringifier).toHtml(components(name)))
        case Array("", "MicroVersionsSystem", name) if components contains name =>
          (200, "text/html", new MicroVersionsSystemVisualizer[Char](CharStringifier).toHtml(components(name)))
        // Reached by any other path, and by a name the listener has not yet reported.
        case _ => (404, "text/plain", "Not opened: " + exchange.getRequestURI.getPath)
      }
    }
  }

  /**
   * A failing request answers 500 with the exception's text.
   */
  private[this] def serve(port: Int)(executor: Executor)(respond: HttpExchange => (Int, String, String)): Unit = {
    // Binds to localhost only; a backlog of 0 leaves the queue length to the system default.
    val server = HttpServer.create(new InetSocketAddress("localhost", port), 0)
    server.createContext("/", new HttpHandler {
      def handle(exchange: HttpExchange): Unit = {
        val (status, contentType, text) =
          // Only non-fatal exceptions become a 500 reply; fatal errors propagate and no response
          // is written.
          try respond(exchange) catch { case NonFatal(e) => (500, "text/plain", e.toString) }
        val bytes = text.getBytes("UTF-8")
        exchange.getResponseHeaders.set("Content-Type", contentType + "; charset=utf-8")
        // The length is the UTF-8 byte count, not the character count; for example, "é" is one
        // character but two bytes.
        exchange.sendResponseHeaders(status, bytes.length)
        exchange.getResponseBody.write(bytes)
        // Closing the exchange ends the response, so the client sees the reply complete.
        exchange.close()
      }
    })
    // Every handler call runs on the executor shared with the other server.
    server.setExecutor(executor)
    server.start()
  }
}
