/*
 * Wraps a JGraphT simple undirected graph, built once from the given vertex and edge sets, and
 * exposes its vertices, edges and neighbours as Scala sets. Each + or ++ rebuilds a whole new
 * graph from the current sets plus the additions, leaving this one unchanged.
 */
package jp.dalmero.mive.util

import org.jgrapht.graph.{ DefaultEdge, SimpleGraph }
import org.jgrapht.graph.builder.UndirectedGraphBuilder
import scala.collection.JavaConversions._

class UnDirectedGraph[V](_vertices: Set[V], _edges: Set[(V, V)]) {

  private[this] val graph = {
    var graph: UndirectedGraphBuilder[V, DefaultEdge, SimpleGraph[V, DefaultEdge]] =
      new UndirectedGraphBuilder[V, DefaultEdge, SimpleGraph[V, DefaultEdge]](
        new SimpleGraph[V, DefaultEdge](classOf[DefaultEdge])
      )
    _vertices.foreach { v => graph = graph.addVertex(v) }
    // A SimpleGraph keeps at most one edge per vertex pair, so (a, b) and (b, a) end up as a
    // single edge.
    for ((a, b) <- _edges) graph = graph.addEdge(a, b)
    graph.build
  }

  lazy val vertices = graph.vertexSet.toSet

  lazy val edges = graph.edgeSet.toSet.map { e: DefaultEdge =>
    graph.getEdgeSource(e) -> graph.getEdgeTarget(e)
  }

  def contains(v: V) = {
    graph.containsVertex(v)
  }

  /**
   * Returns true if and only if this Graph contains an edge from a to b.
   */
  def contains(edge: (V, V)) = {
    graph.containsEdge(edge._1, edge._2)
  }

  def neighborsOf(v: V): Set[V] = {
    graph.edgesOf(v).map { e =>
      val a = graph.getEdgeSource(e)
      val b = graph.getEdgeTarget(e)
      // An undirected edge stores its ends in no fixed order, so the end that is not v is taken.
      if (a == v) b else a
    }.toSet
  }

  def ++(xs: Set[Any]): UnDirectedGraph[V] = {
    val vs = scala.collection.mutable.Set[V]()
    val es = scala.collection.mutable.Set[(V, V)]()
    // pairs are taken as edges, everything else as vertices
    xs.collect {
      // Pattern tests on the type parameter V are erased, so any pair becomes an edge and anything
      // else a vertex.
      case (a: V, b: V) => es += a -> b
      case x: V => vs += x
    }
    UnDirectedGraph(vertices ++ vs, edges ++ es)
  }

  def +(e: (V, V)): UnDirectedGraph[V] = UnDirectedGraph(vertices, edges + e)

  def +(v: V): UnDirectedGraph[V] = UnDirectedGraph(vertices + v, edges)

}

object UnDirectedGraph {
  def apply[V](vertices: Set[V], edges: Set[(V, V)]) = new UnDirectedGraph[V](vertices, edges)
}
