/*
 * Saves a character-based micro-versions system's commit log as one compact JSON object per line,
 * and replays such a file back into the system. save walks the log in order, tagging patch commits
 * with the log index of their fragment's original edit. load reads the lines in order, re-commits
 * normal diffs, and resolves patch diffs back to a fragment so they can be replayed as a toggle.
 * Loading is bracketed by startLoad and stopLoad.
 */
package jp.dalmero.mive.api.impl

import java.io.File
import jp.dalmero.mive.api._
import jp.dalmero.mive.diff.Diff
import jp.dalmero.mive.micro_versions._

object MicroVersionsSystemIoer {
  import java.io.{ FileWriter, BufferedWriter, FileReader, BufferedReader }
  import java.util.Date
  import spray.json._
  import JsonProtocol._

  // fragments are identified by the index of their original edit in the history log
  private[this] class Serializer(val uvs: MicroVersionsSystemComponent[Char]) {
    import uvs._
    import microVersionsSystem._

    /**
     * Linear search over the graph's vertices; gives None when no fragment's original edit sits at
     * index n.
     */
    def numberToFragment(n: Int): Option[Fragment] =
      replaceGraph.vertices.find { f =>
        seqHistory.log.indexOf(f.originalEdit) == n
      }

    /**
     * Gives -1 when the fragment's original edit is not in the log, since that is what indexOf
     * returns.
     */
    def fragmentToNumber(f: Fragment): Int = seqHistory.log.indexOf(f.originalEdit)
  }

  def save(uvs: MicroVersionsSystemComponent[Char])(file: File): Unit = {
    def writeJson(data: JsObject, writer: BufferedWriter): Unit = {
      // The trailing newline keeps each commit on its own line, which load depends on when it
      // reads with readLine.
      val str = data.compactPrint + "\n"
      writer.write(str, 0, str.length)
    }

    val writer = new BufferedWriter(new FileWriter(file))
    try {
      val serializer = new Serializer(uvs)
      import serializer.uvs._

      for (commit <- microVersionsSystem.log) {
        commit match {
          case NormalCommit(time, d) =>
            writeJson(
              JsObject(
                "tpe" -> "Normal".toJson,
                "time" -> time.getTime.toJson,
                "diff" -> d.toJson(DiffFormat)
              ),
              writer
            )
          case PatchCommit(time, d, fragment) =>
            writeJson(
              JsObject(
                "tpe" -> "Patch".toJson,
                "fragment" -> serializer.fragmentToNumber(fragment.asInstanceOf[Fragment]).toJson,
                "time" -> time.getTime.toJson,
                "diff" -> d.toJson(DiffFormat)
              ),
              writer
            )
        }
      }
    } finally {
      // Closing also flushes the buffered writer, so the last records are not lost.
      writer.close()
    }
  }

  def load(uvs: MicroVersionsSystemComponent[Char])(file: File): Unit = {
    val reader = new BufferedReader(new FileReader(file))
    try {
      import uvs._
      import microVersionsSystem._

      startLoad()
      Iterator
        .continually { reader.readLine() }
        .takeWhile { _ != null }
        .map { _.parseJson }
        .takeWhile {
          // stop at the first line that is not a JSON object
          case _: JsObject => true
          case _           => false
        }
        .foreach { json =>
          // This match cannot fail because the takeWhile above lets only JsObject values through.
          val JsObject(obj) = json
          // A record missing time, diff or tpe is skipped without any error.
          for {
            timeJson <- obj.get("time")
            diffJson <- obj.get("diff")
            tpeJson <- obj.get("tpe")
          } {
            val date = new Date(timeJson.convertTo[Long])
            val diff = diffJson.convertTo[Diff[Char]](DiffFormat)
            val tpe = tpeJson.convertTo[String]
            tpe match {
              case "Normal" =>
                microVersionsSystem.commit(date)(diff)
              // Any tpe other than "Normal" is handled as a patch.
              case _ =>
                val serializer = new Serializer(uvs)
                obj.get("fragment").foreach { json =>
                  serializer.numberToFragment(json.convertTo[Int]).foreach { fragment =>
                    val ops = serializer.uvs.microVersionsSystem.toggle(fragment)
                    val result = diff.applyTo(serializer.uvs.microVersionsSystem.data)
                    // Keeps the toggle operation whose result equals the diff applied to the
                    // current data; if none matches, the diff is committed as a plain commit.
                    ops.find { _.result == result } match {
                      case Some(op) => serializer.uvs.microVersionsSystem(date)(op)
                      case None     => serializer.uvs.microVersionsSystem.commit(date)(diff)
                    }
                  }
                }
            }
          }
        }
      stopLoad()
    } finally {
      reader.close()
    }
  }
}
