package jp.dalmero.mive.seq_history

import jp.dalmero.mive.util.DirectedGraph
import jp.dalmero.mive.diff.Delta
import scala.reflect.runtime.universe._

trait SeqHistoryComponent[V] {
  /**
   * Implementations narrow these types, so SeqHistory signatures use their concrete edit and
   * segment types.
   */
  type Edit <: jp.dalmero.mive.seq_history.Edit[V]
  type DynamicSegment <: jp.dalmero.mive.seq_history.DynamicSegment[V]

  // Given by the class that fixes V and Edit; searched for here, each would find itself.
  implicit val vTypeTag: TypeTag[V]
  implicit val editTypeTag: TypeTag[Edit]

  trait SeqHistory {
    def data: Seq[V]
    def segments: Set[DynamicSegment]
    def log: Seq[Edit]
    def regionalConflict: DirectedGraph[Edit]

    /* This method updates current data by applying the delta. */
    def edit(delta: Delta[V]): Unit
    /* This method reverts target edits. */
    def revert(targets: Set[Edit]): Operation[V]
    /* This method applies the operation to current data. */
    def apply(operation: Operation[V]): Unit

    def areExclusiveEdits(e1: Edit, e2: Edit): Boolean

    /**
     * Keep the returned id; it is the only handle removeListener accepts.
     */
    def addListener(listener: Seq[Edit] => Unit): SeqHistoryListenerId
    def removeListener(id: SeqHistoryListenerId): Unit
  }
  val seqHistory: SeqHistory
}
