/*
 * Stackable Repository mixin that passes every apply call through the Logger's trace, labelled
 * apply, under module name Repository.
 */
package jp.dalmero.mive.tool.logger

import spray.json.JsValue
import jp.dalmero.mive.api.Repository

trait RepositoryLogger extends Repository with Logger {

  abstract override def apply(name: String)(in: JsValue) =
    trace(super.apply(name)(in))("apply")

  protected[this] override def loggerModuleName = "Repository"

}
