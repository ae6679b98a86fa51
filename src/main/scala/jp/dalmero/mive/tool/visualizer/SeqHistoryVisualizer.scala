/*
 * Renders a SeqHistoryComponent as a standalone HTML page with two tables. The first has one row
 * per logged edit, with a hover tooltip listing that edit's inserted and deleted fragments by
 * offset. The second is a grid: each segment sits on its own row at its offset, under header rows
 * for the index and the data. Edits are labelled by their position in the log, and revert edits
 * also name the edit they enable or disable. The page style comes from a CSS file that the
 * companion object reads once.
 */
package jp.dalmero.mive.tool.visualizer

import scala.io.Source

import jp.dalmero.mive.seq_history._

/**
 * A visualizer to make an HTML of SeqHistory.
 */
class SeqHistoryVisualizer[V](stringifier: Stringifier[V]) extends Visualizer[SeqHistoryComponent[V]] {
  import SeqHistoryVisualizer._

  def toHtml(component: SeqHistoryComponent[V]): String = {
    import component._
    val target = seqHistory
    
    // The label number is the edit's position in the log, found by indexOf, so an edit and any
    // revert pointing at it share one number; an edit not found in the log gets -1.
    def toNumber(edit: jp.dalmero.mive.seq_history.Edit[_]): Long = target.log.indexOf(edit)
    
    val edits = {
      val es = target.log.map{ edit => 
        val editClass = edit.tpe match {
          case NormalEdit => "normal"
          case RevertEdit(_, _) => "revert"
        }
        val to = edit.tpe match {
          case NormalEdit => ""
          // A revert with sign true enables its target and false disables it; a revert disabling
          // the edit at log position 3 shows "(disable e3)".
          case RevertEdit(sign, e) => if(sign) s"(enable e${toNumber(e)})" else s"(disable e${toNumber(e)})"
        }
        // Each content becomes one block, and blocks are separated by horizontal rules; empty
        // content yields an empty tooltip.
        val tooltip = edit.content.map{ content =>
          // Rendered fragments are grouped by offset, and because each group is a Set, identical
          // strings at one offset show only once.
          val xs = scala.collection.mutable.Map[Int, Set[String]]()
          content.insert.enabled.foreach{ case SeqFragment(offset, data) => 
            if(xs.contains(offset)) xs(offset) += stringifier.stringify(data) 
            else xs(offset) = Set(stringifier.stringify(data))
          }
          content.delete.enabled.foreach{ case SeqFragment(offset, data) => 
            if(xs.contains(offset)) xs(offset) += s"<del>${stringifier.stringify(data)}</del>"
            else xs(offset) = Set(s"<del>${stringifier.stringify(data)}</del>")
          }
          // Lines are sorted by offset, e.g. "2: a" then "2: <del>b</del>"; within one offset the
          // order is the set's own.
          xs.toSeq.sortBy{ _._1 }.flatMap{ case (i, xs) => xs.map{ x => s"$i: $x" } }.mkString("<br />")
        }.mkString("<hr />")
        
        s"""<tr><td class="${editClass}">
         |  <a class="tooltip">e${toNumber(edit)}${to}<span>${tooltip}</span></a>
         |</td></tr>""".stripMargin
      }

      s"""<table id="edits">
         |<tbody>
         |${es.mkString("\n")}
         |</tbody>
         |</table>""".stripMargin
    }
    
    val state = {
      // The grid width is the larger of the furthest segment end and the data length; with no
      // segments it is just the data length.
      val max = {
        val xs = target.segments.map{ s => s.offset + s.data.length }
        math.max(if(xs.isEmpty) 0 else xs.max, target.data.length)
      }
      val header = {
        val h1 = {
          val is = for(i <- 0 until max) yield s"<td>${i}</td>"
          s"""<tr><th colspan="2">Index</th>${is.mkString("")}</tr>"""
        }
        val h2 = {
          val data = target.data.map{ d => s"<td>${stringifier.stringify(d)}</td>" }
          s"""<tr><th colspan="2">Data</th>${data.mkString("")}</tr>"""
        }
        
        s"""<thead>
           |${h1}
           |${h2}
           |</thead>""".stripMargin
      }
      val body = {
        val ss = target.segments.toSeq.zipWithIndex.map{ case (seg, idx) =>
          val end = (seg.offset + seg.data.length)
          // Empty cells pad the row up to the offset, and the suffix pads from the segment end to
          // max; offset 2, length 3, max 7 gives 2 empty, 3 data and 2 empty cells.
          val prefix = (0 until seg.offset).foldLeft("")((x, y) => x + "<td class=\"not_exist\"></td>")
          val data = seg.data.map{ x => s"""<td class="exist">
                 |<a class="tooltip">
                 |  ${stringifier.stringify(x)}<span>${seg.relativeOffset}</span>
                 |</a></td>""".stripMargin }
          val suffix = (end until max).foldLeft("")((x, y) => x + "<td class=\"not_exist\"></td>")
          // Only the first row emits the DS cell, and it spans every segment row.
          val title = if(idx == 0) s"""<th rowspan="${target.segments.size}">DS</th>""" else ""
          s"<tr>${title}<th>s${idx}</th>${prefix}${data.mkString("")}${suffix}</tr>"
        }
        
        s"""<tbody>
           |${ss.mkString("\n")}
           |</tbody>""".stripMargin
      }
      
      // margins are stripped together with the whole document below
      s"""<table id="state" cellspacing="0" cellpadding="0">
         |${header}
         |${body}
         |</table>"""
    }
    
    s"""<html>
       |  <head>
       |    <style type="text/css">
       |${css}
       |    </style>
       |  </head>
       |  <body>
       |${edits}
       |${state}
       |  </body>
       |</html>
       |""".stripMargin
  }
}

object SeqHistoryVisualizer {
  /**
   * The path is resolved against the working directory, not the classpath.
   */
  private[this] val cssFileName = "src/main/resources/visualizer/css/SeqHistoryVisualizer.css"
  
  /**
   * A CSS text used in HTML.
   */
  protected[visualizer] lazy val css = {
    // This is read on the first access to css, and the finally closes the file even when reading
    // fails.
    val source = Source.fromFile(cssFileName)
    try source.mkString("") finally source.close()
  }
}
