package jp.dalmero.mive.micro_versions

import jp.dalmero.mive.diff.Diff
import jp.dalmero.mive.seq_history.SeqHistoryComponent
import jp.dalmero.mive.util.{ DirectedGraph, UnDirectedGraph }
import java.util.Date

/**
 * Component for Micro Versions system
 */
trait MicroVersionsSystemComponent[V] extends SeqHistoryComponent[V] {
  /**
   * The bounds tie Fragment and Dimension to this component's Edit type, so graphs and operations
   * share one edit type.
   */
  type Fragment <: jp.dalmero.mive.micro_versions.Fragment[V, Edit]
  type Dimension <: jp.dalmero.mive.micro_versions.Dimension[V, Edit, Fragment]
  /**
   * Final alias: subtypes cannot redefine it, so Operation always uses this component's Fragment
   * and Dimension.
   */
  final type Operation = jp.dalmero.mive.micro_versions.Operation[V, Edit, Fragment, Dimension]

  val microVersionsSystem: MicroVersionsSystem

  /**
   * fragments defaults to the replace graph's vertices, so replaceGraph must hold every fragment,
   * even one with no replace edges.
   */
  trait MicroVersionsSystem {
    def data: Seq[V]

    def startLoad(): Unit
    def stopLoad(): Unit

    /**
     * Return log (List of Commit)
     * @return log
     */
    def log: Seq[Commit[V]]

    /**
     * Return fragments (vertices of replace relations)
     * @return fragments
     */
    def fragments: Set[Fragment] = replaceGraph.vertices

    /**
     * Return replace relations graph
     * @return replace relations graph
     */
    def replaceGraph: DirectedGraph[Fragment]

    /**
     * Return depend relations graph
     * @return depend relations graph
     */
    def dependGraph: DirectedGraph[Fragment]

    /**
     * Return exclusive relations graph
     * @return exclusive relations graph
     */
    def exclusiveGraph: UnDirectedGraph[Fragment]

    /**
     * Commit changes from diff at current time
     * @param diff diff to update
     */
    def commit(diff: Diff[V]): Unit

    /**
     * Commit changes.
     * @param diff changes
     * @param time current time
     */
    def commit(time: Date)(diff: Diff[V]): Unit

    /**
     * Toggle status of given fragment. And update dependencies.
     * @param fragment Fragment to toggle
     * @return resulting operations
     */
    def toggle(fragment: Fragment): Set[Operation]

    /**
     * Apply operation
     * @param operation operation to apply
     */
    def apply(operation: Operation): Unit

    /**
     * Apply operation
     * @param time current time
     * @param operation operation to apply
     */
    def apply(time: Date)(operation: Operation): Unit

    /**
     * Add listener that hooks commit
     * @param listener listener
     * @param doesCollapse true if listener can collapse two near commits or more
     *
     * @return id
     */
    def addListener(listener: (Commit[V]) => Unit, doesCollapse: Boolean): ListenerId

    /**
     * @param id: id of listener to remove
     */
    def removeListener(id: ListenerId): Unit

  }

}
