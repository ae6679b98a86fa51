/*
 * Renders a micro-versions system's fragments as an SVG graph inside an HTML page. Vertices come
 * from the replace graph, and the replace, depend and exclusive edge sets are merged into one
 * directed graph. jgrapht's DOTExporter then writes DOT text, using providers that name, label,
 * colour and style each vertex and edge. The text is piped through graphviz's dot. Subclasses can
 * override color and tooltip to change a node's fill and its hover text.
 */
package jp.dalmero.mive
package tool.visualizer

import scala.sys.process._

import micro_versions.{Disabled, Enabled, Fragment, MicroVersionsSystemComponent}
import util.DirectedGraph
import seq_history.Edit

class MicroVersionsSystemVisualizer[V](stringifier: Stringifier[V]) extends Visualizer[MicroVersionsSystemComponent[V]]
{
  /**
   * The default white fill is used as every node's fillcolor unless a subclass overrides it.
   */
  protected[this] def color(fragment: Fragment[V, _]): String = "#ffffff"
  /**
   * None adds no tooltip attribute, because the Option is appended to the vertex attribute map.
   */
  protected[this] def tooltip(fragment: Fragment[V, _]): Option[String] = None
  // renders DOT source to SVG by piping it through graphviz's `dot`
  private[this] def toSvg(dot: String): String = (Seq("echo", dot) #| Seq("dot", "-Tsvg")).!!

  def toHtml(component: MicroVersionsSystemComponent[V]): String = {
    val target = component.microVersionsSystem
    // The graph starts with the replace graph's vertices and no edges, and the three edge sets are
    // added after that.
    var graph = DirectedGraph(target.replaceGraph.vertices, Set[(component.Fragment, component.Fragment)]())
    graph = graph ++ target.replaceGraph.edges.toSet
    graph = graph ++ target.dependGraph.edges.toSet
    graph = graph ++ target.exclusiveGraph.edges.toSet

    // fragments are numbered by the position of their original edit in the history log
    def editToNumber(edit: Edit[V]): Int =
      // indexOf gives -1 when the edit is not in the log, which produces the name f-1.
      component.seqHistory.log.indexOf(edit)

    def fragmentToNumber(fragment: Fragment[V, _]): Int =
      editToNumber(fragment.originalEdit.asInstanceOf[Edit[V]])

    def fragmentToNodeString(fragment: Fragment[V, _]): String =
      // A disabled fragment's name is struck through with <s>, which shows only because labels
      // become HTML-like below.
      if (fragment.isEnabled) {
        s"f${fragmentToNumber(fragment)}"
      } else {
        s"<s>f${fragmentToNumber(fragment)}</s>"
      }

    // graphviz dot
    import java.io.CharArrayWriter
    import org.jgrapht.ext.DOTExporter
    import org.jgrapht.ext.VertexNameProvider
    import org.jgrapht.ext.EdgeNameProvider
    import org.jgrapht.ext.ComponentAttributeProvider
    import org.jgrapht.graph.DefaultEdge
    import scala.collection.JavaConversions._

    val writer = new CharArrayWriter
    // This is the DOT node id: a fragment whose edit sits at log index 3 becomes f3.
    val vertexName = new VertexNameProvider[component.Fragment] {
      def getVertexName(fragment: component.Fragment): String =
        s"f${fragmentToNumber(fragment)}"
    }
    // The surrounding << >> marks a graphviz HTML-like label once the exporter's quotes are
    // removed.
    val vertexLabel = new VertexNameProvider[component.Fragment] {
      def getVertexName(fragment: component.Fragment): String =
        "<<table border=\"0\" cellborder=\"1\" cellspacing=\"0\"><tr><td>" + fragmentToNodeString(fragment) + "</td></tr></table>>"
    }
    val edgeLabel = new EdgeNameProvider[DefaultEdge] {
      // The edge is labelled inflate when the source's Enabled or Disabled status lists the
      // destination, and null writes no label.
      def getEdgeName(e: DefaultEdge): String = {
        val source = graph.graph.getEdgeSource(e)
        val dest = graph.graph.getEdgeTarget(e)
        source.status match {
          case Disabled(fs) if fs.contains(dest) => "inflate"
          case Enabled(fs) if fs.contains(dest) => "inflate"
          case _ => null
        }
      }
    }
    val vertexAttr = new ComponentAttributeProvider[component.Fragment] {
      def getComponentAttributes(fragment: component.Fragment): java.util.Map[String, String] = {
        // JavaConversions implicitly turns this Scala Map into the java.util.Map the exporter
        // expects.
        Map(
          "shape" -> "none",
          "style" -> "filled",
          "fillcolor" -> color(fragment)) ++
          tooltip(fragment).map { "tooltip" -> _ }
      }
    }
    val edgeAttr = new ComponentAttributeProvider[DefaultEdge] {
      def getComponentAttributes(e: DefaultEdge): java.util.Map[String, String] = {
        val source = graph.graph.getEdgeSource(e)
        val dest = graph.graph.getEdgeTarget(e)
        // The checks run in the order replace, depend, exclusive, so an edge found in several
        // graphs takes the first match's style.
        if (target.replaceGraph.edges contains (source -> dest)) {
          Map("style" -> "bold")
        } else if (target.dependGraph.edges contains (source -> dest)) {
          Map("style" -> "dashed")
        } else if (target.exclusiveGraph.edges contains (source -> dest)) {
          Map("dir" -> "both", "arrowhead" -> "none", "arrowtail" -> "none")
        } else {
          Map[String, String]()
        }
      }
    }

    val exporter = new DOTExporter(vertexName, vertexLabel, edgeLabel, vertexAttr, edgeAttr)
    exporter.export(writer, graph.graph)
    // DOTExporter quotes every label, which graphviz would read as plain text, not HTML-like.
    val dot = writer.toString.replace("label=\"<<", "label=<<").replace(">>\"", ">>")
    val fragmentGraph = toSvg(dot)

    // The SVG is placed under a heading in a minimal HTML page.
    s"""<html>
       |<body>
       |<div id="edit_graph">
       |<h1>Fragment Graph</h1>
       |${fragmentGraph}
       |</div>
       |</body>
       |</html>
       |""".stripMargin
  }
}
