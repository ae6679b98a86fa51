/*
 * Escapes newlines and double quotes in characters, and joins character sequences into one string.
 */
package jp.dalmero.mive
package tool.visualizer

object CharStringifier extends Stringifier[Char] {
  def stringify(v: Char): String = {
    v match {
      case '\n' => "\\n"
      case '\"' => "\\\""
      case v => v + ""
    }
  }
  def stringify(vs: Seq[Char]): String = vs.map(stringify).mkString("")
}
