/*
 * Holds a file with an optional search text and region for candidate updates.
 */
package jp.dalmero.mive.api

import jp.dalmero.mive.text

final case class UpdateRequest(file: File, textToSearch: Option[String], regionToSearch: Option[text.Range])
