/*
 * Times nested blocks of code by wall clock and sums up the durations per name-tag key. Classes
 * that mix in the trait pass their class name to the shared object. That object tracks nesting
 * depth and child time, so each call's self time leaves out its measured inner calls. Each
 * finished call writes an indented line and records its times. quit prints per-key statistics.
 * Nothing is timed until activate is called.
 */
package jp.dalmero.mive.tool
package timer

import scala.collection.mutable

import jp.dalmero.mive.tool.reporter._

trait Timer {
  protected[this] def timerModuleName: String = getClass.getName
  protected[this] def measure[R](target: => R)(tag: String): R = Timer.measure(target)(timerModuleName)(tag)
}

object Timer extends Reporter {
  type MilliSecond = Long

  private[this] var isEnabled: Boolean = false
  /**
   * Depth is the current nesting level. The option holds the summed total time of finished
   * children at that level, and is None until one finishes.
   */
  private[this] var stackInfo: (Int, Option[MilliSecond]) = (0, None) // (depth, Option[children time])
  private[this] val information: mutable.Map[String, mutable.Buffer[(Long, Long)]] = mutable.Map.empty
  def activate(): Unit = { isEnabled = true }
  def deactivate(): Unit = { isEnabled = false }

  private[this] def callback(name: String)(tag: String)(totalTime: MilliSecond, selfTime: MilliSecond, depth: Int): Unit = {
    val key = name + "-" + tag

    // One space of indent per nesting level, so inner calls print under their callers.
    val indent = (0 until depth).map(_ => " ").mkString("")
    writeIntermediateReport(indent + key + " " + totalTime + " " + selfTime + " #total-time[ms] self-time[ms]\n")

    if (!information.contains(key)) {
      information(key) = mutable.Buffer()
    }
    information(key) += ((totalTime, selfTime))
  }

  def measure[R](target: => R)(name: String)(tag: String): R =
    if (isEnabled) {
      val (depth, time) = stackInfo
      // Child time starts empty, so this call's children add up from zero.
      stackInfo = (depth + 1, None)
      val start = new java.util.Date
      // A throwing target records nothing but restores the outer state, so the depth does not stay
      // raised.
      val retval = try target catch { case e: Throwable => stackInfo = (depth, time); throw e }
      val end = new java.util.Date
      val totalTime = end.getTime - start.getTime
      // For example, a 100 ms call whose children took 30 ms and 20 ms has Some(50) here, giving a
      // self time of 50 ms.
      val selfTime = totalTime - stackInfo._2.getOrElse(0L)
      callback(name)(tag)(totalTime, selfTime, depth)
      // Adds this call's total to its siblings' time, which the enclosing call then subtracts.
      stackInfo = (depth, Some(totalTime + time.getOrElse(0L)))
      retval
    } else {
      target
    }

  def quit(): Unit = {
    var report = """
        |---
        |
        |Tag TotalTime[ms]       SelfTime[ms]
        |    Average Min Max Std Average Min Max Std
        |""".stripMargin

    for ((tag, times) <- information) {
      val totalAverage = times.map(_._1).sum.toDouble / times.size
      // Population variance, dividing by the count; its square root is the printed Std.
      val totalVariance = times.map{x => val t = (x._1-totalAverage); t*t}.sum / times.size
      val totalMax = times.map(_._1).max
      val totalMin = times.map(_._1).min

      val selfAverage = times.map(_._2).sum.toDouble / times.size
      val selfVariance = times.map{x => val t = (x._2-selfAverage); t*t}.sum / times.size
      val selfMax = times.map(_._2).max
      val selfMin = times.map(_._2).min

      val line1 = "%32s".format(tag) + " " +
                  "%7.3f".format(totalAverage) + " " +
                  "%4d".format(totalMin) + " " +
                  "%4d".format(totalMax) + " " +
                  "%7.3f".format(math.sqrt(totalVariance)) + " "
      val line2 = "%7.3f".format(selfAverage) + " " +
                  "%4d".format(selfMin) + " " +
                  "%4d".format(selfMax) + " " +
                  "%6.3f".format(math.sqrt(selfVariance)) + "\n"
      report += line1 + line2
    }
    if (isEnabled) writeReport(report)
  }

  override protected[this] def name: String = "Timer"
}
