/*
 * Stackable Repository mixin that forwards each named JSON request to the repository below it,
 * then writes the name, request and response as one compact JSON debug line.
 */
package jp.dalmero.mive.tool.logger

import spray.json._
import spray.json.DefaultJsonProtocol._
import jp.dalmero.mive.api.Repository

trait RepositoryDataReporter extends Repository with Logger {

  abstract override def apply(name: String)(in: JsValue) = {
    val retval = super.apply(name)(in)
    val log =
      JsObject(
        ("name", name.toJson),
        ("request", in),
        ("response", retval))
    // Nothing is written when fileLogger is empty, but the JSON object is still built.
    fileLogger.foreach(_.debug(log.compactPrint))
    retval
  }

}
