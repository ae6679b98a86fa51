/*
 * Wraps a file's name string in its own type for API messages.
 */
package jp.dalmero.mive.api

final case class FileName(fileName: String)
