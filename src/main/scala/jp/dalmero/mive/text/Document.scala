/*
 * Converts between character offsets in the string and row/column Points; lines splits the text
 * into rows that index sums over.
 */
package jp.dalmero.mive.text

case class Document(string: String) {
  lazy val lines: Seq[String] = string match {
      // A trailing newline adds an empty last row, so an offset after it still has a row.
      case s if s.endsWith("\n") => string.linesIterator.toList :+ ""
      case ""                    => Seq("")
      case _                     => string.linesIterator.toList
    }
  /**
   * The row counts newlines before index and the column is the length after the last one: "ab\ncd"
   * at 4 gives Point(1, 1), which index maps back to 2 + 1 + 1 = 4.
   */
  def point(index: Int): Point = {
    val substr = string.take(index)
    val row = (
      substr match {
        case ""              => 0
        case s if s.endsWith("\n") => substr.linesIterator.length
        case _               => substr.linesIterator.length - 1
      }
    )
    val column = {
      val lastNewLine = substr.lastIndexOf('\n')
      if (lastNewLine == -1) {
        substr.length
      } else {
        substr.substring(lastNewLine + 1).length
      }
    }
    Point(row, column)
  }

  def index(point: Point): Int = {
    val previousLine = lines.take(point.row).toList
    // each preceding line contributes its characters plus one newline
    previousLine.map(_.size).sum + previousLine.size + point.column
  }
}
