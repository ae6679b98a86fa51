/*
 * Converts the editor's text, diff and candidate types to and from JSON with spray-json.
 * Enumerations, file names and candidate ids are written as bare JSON strings, and plain case
 * classes use the jsonFormatN helpers, which map each constructor field to a key of the same name.
 * Deltas are flattened so that each diff becomes an array of offset/original/revised objects. The
 * jsonFormatN vals are initialised in order, so any implicit format one of them takes must appear
 * above it.
 */
package jp.dalmero.mive.api

import jp.dalmero.mive.text._
import jp.dalmero.mive.diff.{Diff, Delta}
import jp.dalmero.mive.candidate._
import spray.json._

object JsonProtocol extends DefaultJsonProtocol {
  /**
   * Writing uses toString, while reading accepts only "Word" and "Line", so a value round-trips
   * only if its toString is one of those names.
   */
  implicit object DeltaTypeFormat extends RootJsonFormat[DeltaType.DeltaType] {
    def write(value: DeltaType.DeltaType) = JsString(value.toString)
    def read(value: JsValue) = value match {
      case JsString("Word") => DeltaType.Word
      case JsString("Line") => DeltaType.Line
      case _ => ???
    }
  }

  /**
   * Reading accepts exactly the three names "Hold", "Insert" and "Delete".
   */
  implicit object DeltaPatternFormat extends RootJsonFormat[DeltaPattern.DeltaPattern] {
    def write(value: DeltaPattern.DeltaPattern) = JsString(value.toString)
    def read(value: JsValue) = value match {
      case JsString("Hold") => DeltaPattern.Hold
      case JsString("Insert") => DeltaPattern.Insert
      case JsString("Delete") => DeltaPattern.Delete
      case _ => ???
    }
  }

  /**
   * A file name is written as a bare string, not as an object with a fileName key.
   */
  implicit object FileNameFormat extends RootJsonFormat[FileName] {
    def write(value: FileName) = JsString(value.fileName)
    def read(value: JsValue) = value match {
      case JsString(s) => FileName(s)
      case _ => ???
    }
  }

  implicit object CandidateIdFormat extends RootJsonFormat[CandidateId] {
    def write(value: CandidateId) = JsString(value.id)
    def read(value: JsValue) = value match {
      case JsString(s) => CandidateId(s)
      case _ => ???
    }
  }

  implicit val fileFormat = jsonFormat2(File.apply)
  implicit val pointFormat = jsonFormat2(Point.apply)
  implicit val rangeFormat = jsonFormat2(Range.apply)

  implicit val updateRequestFormat = jsonFormat3(UpdateRequest.apply)

  implicit object ReadableDiffFormat extends RootJsonFormat[ReadableDiff] {
    /**
     * Spray-json writes each pair as a two-element array, so a word like (Insert, "abc") becomes
     * ["Insert","abc"].
     */
    def write(value: ReadableDiff) = value.words.toJson
    def read(value: JsValue) = ReadableDiff(value.convertTo[Seq[(DeltaPattern.DeltaPattern, String)]])
  }

  // write-only: reading a candidate list is not supported
  implicit object CandidateListFormat extends RootJsonFormat[CandidateList] {
    def write(value: CandidateList) =
      JsObject(
        "tpe"      -> value.tpe.toJson,
        "range"    -> value.range.toJson,
        "elements" -> value.elements.toSeq.toJson
      )
    def read(value: JsValue) = ???
  }

  implicit val applyRequestFormat = jsonFormat2(ApplyRequest.apply)

  // Left (too many operations) is written as null
  implicit object FocusableListFormat extends RootJsonFormat[Either[TooManyOperations, Seq[(Int, CandidateId)]]] {
    def write(value: Either[TooManyOperations, Seq[(Int, CandidateId)]]) =
      value match {
        case Left(_) => JsNull
        case Right(b) => b.toJson
      }
    def read(value: JsValue) = ???
  }

  implicit object CandidateSetFormat extends RootJsonFormat[CandidateSet] {
    def write(value: CandidateSet) =
      JsObject(
        "lists"          -> value.lists.toJson,
        "lineDiff"       -> value.lineDiff.toSeq.toJson,
        "focusableList"  -> value.focusableList.toJson
      )
    def read(value: JsValue) = ???
  }

  implicit object DeltaFormat extends RootJsonFormat[Delta[Char]] {
    def write(value: Delta[Char]) =
      JsObject(
        "offset"   -> value.offset.toJson,
        "original" -> value.original.mkString("").toJson,
        "revised"  -> value.revised.mkString("").toJson
      )
    def read(value: JsValue) = value match {
      case v: JsObject => {
        val fields = v.fields
        // Map apply throws if any of the three keys is missing; the strings are passed where
        // character sequences are expected.
        Delta[Char](fields("offset").convertTo[Int], fields("original").convertTo[String], fields("revised").convertTo[String])
      }
      case _ => ???
    }
  }

  implicit object LineDeltaFormat extends RootJsonFormat[Delta[String]] {
    def write(value: Delta[String]) =
      JsObject(
        "offset"   -> value.offset.toJson,
        "original" -> value.original.mkString("\n").toJson,
        "revised"  -> value.revised.mkString("\n").toJson
      )
    def read(value: JsValue) = value match {
      case v: JsObject => {
        val fields = v.fields
        val offset = fields("offset").convertTo[Int]
        val original = fields("original").convertTo[String]
        val revised = fields("revised").convertTo[String]
        // linesIterator splits on line breaks, so "a\nb" reads back as Seq("a","b").
        Delta[String](offset, original.linesIterator.toSeq, revised.linesIterator.toSeq)
      }
      case _ => ???
    }
  }

  implicit object DiffFormat extends RootJsonFormat[Diff[Char]] {
    def write(value: Diff[Char]) = value.deltas.toJson
    /**
     * The deltas are collected into a Set, so duplicate delta objects collapse and the array order
     * is not kept.
     */
    def read(value: JsValue) = Diff(value.convertTo[Set[Delta[Char]]])
  }

  implicit object LineDiffFormat extends RootJsonFormat[Diff[String]] {
    def write(value: Diff[String]) = value.deltas.toJson
    def read(value: JsValue) = Diff(value.convertTo[Set[Delta[String]]])
  }

  implicit val fileDiffFormat = jsonFormat2(FileDiff.apply)
}
