/*
 * Keeps one component per file name in mComponents, built when a file is first opened. A new
 * component is loaded from the file's ".uvs" history, or else gets its first version as a diff
 * from the empty string to the file's text. commit, updateCandidates and applyCandidate open the
 * file first if needed. save and applyCandidate write the ".uvs" history and the plain text, both
 * resolved inside rootDir.
 */
package jp.dalmero.mive.api.impl

import jp.dalmero.mive.api._
import jp.dalmero.mive.candidate.{CandidateSetBuilderComponent, CandidateSet}
import jp.dalmero.mive.diff.{DiffAlgorithmComponent, LineDiffAlgorithmComponent}

import scala.collection.mutable.Map
import scala.io.Source
import spray.json._
import java.io.{FileWriter, BufferedWriter}
import jp.dalmero.mive.MiveComponent

class RepositoryImpl(rootDir: java.io.File) extends Repository {
  private[this] type Component = CandidateSetBuilderComponent with LineDiffAlgorithmComponent with DiffAlgorithmComponent[Char]
  
  protected[this] def build(): Component =
    new MiveComponent
  
  /*
   * Maintain components.
   */
  protected[this] val mComponents: Map[FileName, Component] = Map()

  /*
   * Resolve a name against rootDir, keeping the result inside rootDir.
   */
  private[this] def fileInRoot(name: String): java.io.File = {
    val base = new java.io.File(rootDir, "").getCanonicalFile
    val file = new java.io.File(rootDir, name)
    // Canonical paths resolve ".." and symlinks, so a name like "../x" falls outside base and is
    // rejected.
    if (!file.getCanonicalFile.toPath.startsWith(base.toPath))
      throw new IllegalArgumentException("File name is outside of the repository root: " + name)
    file
  }

  override def save(file: File): Unit = {
    // The writer stays empty until the text file is opened, so finally closes it only if it was
    // opened.
    var writer: Option[BufferedWriter] = Option(null)
    try {
      val uvsFile = fileInRoot(file.fileName.fileName + ".uvs")
      val textFile = fileInRoot(file.fileName.fileName)
      // The history is written before the text file is opened. A name that was never opened has no
      // map entry, and the lookup throws.
      MicroVersionsSystemIoer.save(mComponents(file.fileName))(uvsFile)
      writer = Option(new BufferedWriter(new FileWriter(textFile)))
      if (!writer.isEmpty)
        writer.get.write(file.text, 0, file.text.length)
    } finally {
      if (!writer.isEmpty)
        writer.get.close()
    }
  }

  override def open(name: FileName): File = {
    // A component is built once per name. Later opens return the cached data, not the text on
    // disk.
    if (!mComponents.contains(name)) {
      val source = Source.fromFile(fileInRoot(name.fileName))
      val text = try source.mkString("") finally source.close()
      val comp = build()

      // Execute callback to adopt clients to the newly built component.
      mCallbacks.foreach { callback =>
        callback(name.fileName, comp)
      }

      // load from *.uvs file if it exits, otherwise construct from scratch.
      val uvsFile = fileInRoot(name.fileName + ".uvs")
      if (uvsFile.exists()) {
        MicroVersionsSystemIoer.load(comp)(uvsFile)
      } else {
        // An empty file commits nothing, so its history starts empty.
        if (!text.isEmpty) {
          val diff = comp.diffAlgorithm("")(text)
          comp.microVersionsSystem.commit(diff)
        }
      }
      
      // Add the component to Map.
      mComponents(name) = comp
    }
    
    // Create File from component
    File(name,  mComponents(name).microVersionsSystem.data.mkString(""))
  }

  override def commit(file: File): Unit = {
    if (!mComponents.contains(file.fileName)) {
      open(file.fileName)
    }
    val comp = mComponents(file.fileName)
    
    // Do nothing if nothing has changed.
    if (file.text != comp.microVersionsSystem.data.mkString("")) {
      // If something changed, then commit the change.
      val diff = comp.diffAlgorithm(comp.microVersionsSystem.data)(file.text)
      comp.microVersionsSystem.commit(diff)
    }
    
    // Now dump to the files.
    save(file)
  }

  override def updateCandidates(request: UpdateRequest): CandidateSet = {
    if (!mComponents.contains(request.file.fileName)) {
      open(request.file.fileName)
    }
    val comp = mComponents(request.file.fileName)
    // Candidates come from the client's text, not the stored data.
    comp.candidateSetBuilder.build(request.file.text)(request.textToSearch)(None)
  }

  override def applyCandidate(request: ApplyRequest): FileDiff = {
    if (!mComponents.contains(request.file.fileName)) {
      open(request.file.fileName)
    }
    val comp = mComponents(request.file.fileName)

    // The id must belong to the last candidate set built. Otherwise the assertion message lists
    // the known ids.
    assert(comp.candidateSetBuilder.candidates.contains(request.id), "CandidateSet: " + comp.candidateSetBuilder.candidates.keySet.mkString(",") + "\nRequest: " + request.id)
    comp.microVersionsSystem(comp.candidateSetBuilder.candidates(request.id))

    save(File(request.file.fileName, comp.microVersionsSystem.data.mkString("")))
    // Line diff from the client's text to the new data. For example, "a\nb" becomes "a\nc" when
    // compared as Seq(a, b) against Seq(a, c).
    FileDiff(request.file.fileName, comp.lineDiffAlgorithm(request.file.text.linesIterator.toSeq)(comp.microVersionsSystem.data.mkString("").linesIterator.toSeq))
  }
  
  def applyFromJava(name: String, in: String): String = {
    // Parses the input as JSON, hands it to apply for the name, and returns the result as compact
    // JSON.
    apply(name)(in.parseJson).compactPrint
  }
}
