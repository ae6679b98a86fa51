/*
 * Builds a component through the repository's listener after an Open and one Commit. It then
 * checks the HTML that both visualizers render from it: the history page lists both edits, and the
 * fragment page contains graphviz SVG naming the first fragment.
 */
package jp.dalmero.mive.tool.visualizer

import java.nio.file.Files
import org.junit.Test
import org.junit.Assert._

import jp.dalmero.mive.api.impl.RepositoryImpl
import jp.dalmero.mive.candidate.CandidateSetBuilderComponent

class VisualizerTest {
  /** The component that the repository hands its listeners for a.txt, after an Open and a Commit. */
  private[this] val component = {
    val dir = Files.createTempDirectory("mive").toFile
    Files.write(new java.io.File(dir, "a.txt").toPath, "one two\n".getBytes("UTF-8"))
    val repository = new RepositoryImpl(dir)
    var opened: Option[CandidateSetBuilderComponent] = None
    // The listener keeps whichever component was reported last.
    repository.addListener { (name, component) => opened = Some(component) }
    repository.applyFromJava("Open", "\"a.txt\"")
    repository.applyFromJava("Commit", """{"fileName":"a.txt","text":"one three\n"}""")
    opened.get
  }

  @Test def seqHistoryPageListsTheEdits(): Unit = {
    val html = new SeqHistoryVisualizer[Char](CharStringifier).toHtml(component)
    // Two log entries, the Open text and the Commit, appear as e0 and e1.
    assertTrue(html.contains(">e0<") && html.contains(">e1<"))
  }

  @Test def microVersionsSystemPageDrawsEachFragmentByName(): Unit = {
    val html = new MicroVersionsSystemVisualizer[Char](CharStringifier).toHtml(component)
    // The absence of "&lt;&lt;table" shows that graphviz got the label as HTML-like markup and
    // drew it, rather than escaping it as plain text.
    assertTrue(html.contains("<svg") && html.contains(">f0</text>") && !html.contains("&lt;&lt;table"))
  }
}
