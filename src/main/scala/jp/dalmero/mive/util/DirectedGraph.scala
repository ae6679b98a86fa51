package jp.dalmero.mive.util

import org.jgrapht.graph.{DefaultEdge, DefaultDirectedGraph}
import org.jgrapht.graph.builder.DirectedGraphBuilder

import collection.JavaConversions._

/**
 * Class of directed graph
 */
class DirectedGraph[V](_vertices: Set[V], _edges: Set[(V, V)]) {
  // Encapsulated graph
  val graph: DefaultDirectedGraph[V, DefaultEdge] = {
    var builder: DirectedGraphBuilder[V, DefaultEdge, DefaultDirectedGraph[V, DefaultEdge]] =
      new DirectedGraphBuilder(new DefaultDirectedGraph[V, DefaultEdge](classOf[DefaultEdge]))

    // Vertices go in one by one so those with no edges are kept.
    _vertices foreach { (v: V) => builder = builder.addVertex(v) }
    for ((s, t) <- _edges) builder = builder.addEdge(s, t)

    builder.build()
  }

  // vertices of the graph
  lazy val vertices: Set[V] = graph.vertexSet().toSet

  // edges of the graph
  lazy val edges: Set[(V, V)] = graph.edgeSet().toSet map { (e: DefaultEdge) =>
    graph.getEdgeSource(e) -> graph.getEdgeTarget(e)
  }

  /**
   * True if the graph contains the vertex
   */
  def contains(v: V): Boolean = graph.containsVertex(v)

  /**
   * True if the graph contains the edge
   */
  def contains(edge: (V, V)): Boolean = graph.containsEdge(edge._1, edge._2)

  /**
   * Remove edges
   */
  def --(es: Set[(V, V)]): DirectedGraph[V] =
    // Vertices stay even when left without edges.
    DirectedGraph[V](vertices, edges -- es)

  /**
   * Add vertices or edges
   */
  def ++(xs: Set[Any]): DirectedGraph[V] = {
    val vs = collection.mutable.Set[V]()
    val es = collection.mutable.Set[(V, V)]()
    xs collect {
      // V is erased at runtime, so any pair is taken as an edge and every other element as a
      // vertex.
      case (s: V, t: V) => es += s -> t
      case v: V => vs += v
    }
    DirectedGraph[V](vertices ++ vs, edges ++ es)
  }


  /**
   * Add an edge
   */
  def +(e: (V, V)): DirectedGraph[V] =
    DirectedGraph[V](vertices, edges + e)

  /**
   * Add a vertex
   */
  def +(v: V): DirectedGraph[V] =
    DirectedGraph[V](vertices + v, edges)

  /**
   * Incoming edges of a vertex
   */
  def incomingEdgesOf(v: V): Set[(V, V)] =
    (graph.incomingEdgesOf(v) map { (e: DefaultEdge) =>
      graph.getEdgeSource(e) -> v
    }).toSet

  /**
   * Outgoing edges of a vertex
   */
  def outgoingEdgesOf(v: V): Set[(V, V)] =
    (graph.outgoingEdgesOf(v) map { (e: DefaultEdge) =>
      v -> graph.getEdgeTarget(e)
    }).toSet

  /**
   * Direct successors of a vertex
   */
  def diSuccessorsOf(v: V): Set[V] =
    outgoingEdgesOf(v) map (_._2)

  /**
   * Transitive reduction
   * Use hint to improve efficiency
   */
  def transitiveReduced(hint: Set[V] = vertices): DirectedGraph[V] = {
    // An edge x->z is dropped when some y other than x and z has x->y and y->z, with z taken only
    // from hint. Example: a->b, b->c, a->c loses a->c. Only two-step paths are checked.
    val es = for (
      x <- vertices;
      y <- outgoingEdgesOf(x) map (_._2) if x != y;
      z <- hint if z != x && z != y
    ) yield {
      // Looks are made in this unchanged graph, so all removals are decided before any is applied.
      if (contains(y -> z)) Some(x -> z) else None
    }
    this -- es.collect { case Some(t) => t }
  }
}

object DirectedGraph {
  def apply[V](vertices: Set[V], edges: Set[(V, V)]) =
    new DirectedGraph(vertices, edges)
}
