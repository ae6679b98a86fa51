/*
 * Routes named JSON commands to abstract repository operations. apply decodes the input with
 * JsonProtocol formats, calls the matching protected method and encodes its result as JSON.
 * Listeners added through addListener collect in a shared mutable set that implementations can
 * read.
 */
package jp.dalmero.mive.api

import jp.dalmero.mive.candidate.{
  CandidateSet, CandidateSetBuilderComponent
}
import spray.json.JsValue

trait Repository {

  import JsonProtocol._
  import spray.json._

  /**
   * Because this is a Set, adding the same function value twice keeps one entry, and nothing here
   * removes a listener.
   */
  protected[this] val mCallbacks = scala.collection.mutable.Set[
    (String, CandidateSetBuilderComponent) => Unit]()

  protected[this] def build(): CandidateSetBuilderComponent
  protected[this] def save(file: File): Unit
  protected[this] def open(name: FileName): File
  protected[this] def commit(file: File): Unit
  protected[this] def updateCandidates(request: UpdateRequest): CandidateSet
  protected[this] def applyCandidate(request: ApplyRequest): FileDiff

  def addListener(callback: (String, CandidateSetBuilderComponent) => Unit): Unit =
    mCallbacks += callback

  /**
   * A name that matches no case throws a MatchError.
   */
  def apply(name: String)(in: JsValue): JsValue = name match {
    case "Save" => save(in.convertTo[File]).toJson
    // Passes FileNameFormat explicitly rather than relying on implicit lookup.
    case "Open" => open(in.convertTo[FileName](FileNameFormat)).toJson
    case "Commit" => commit(in.convertTo[File]).toJson
    case "UpdateCandidates" => updateCandidates(
      in.convertTo[UpdateRequest]).toJson(CandidateSetFormat)
    case "ApplyCandidate" => applyCandidate(in.convertTo[ApplyRequest]).toJson
  }

}
