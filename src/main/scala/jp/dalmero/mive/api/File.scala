/*
 * Message type that carries a file's name together with its full text.
 */
package jp.dalmero.mive.api

final case class File(fileName: FileName, text: String)
