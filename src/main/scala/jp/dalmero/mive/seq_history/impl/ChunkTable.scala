/*
 * Keeps value sequences as chunks addressed by ChunkId, where each id maps to a tree that is
 * either one chunk or a node whose children hold that chunk's values in pieces. makeNewChunk
 * registers a parentless leaf. divide climbs from an id to its root, shifts the offsets into root
 * positions and rebuilds the branches the offsets cut. A divided id still yields the same values
 * in order, only split finer. The whole id map sits in one rollbackable variable and is replaced
 * on each change.
 */
package jp.dalmero.mive.seq_history.impl

import scala.collection.mutable
import jp.dalmero.mive.util.Interval
import jp.dalmero.mive.util.RollbackableVariable
import jp.dalmero.mive.util.RollbackableCollection

final class ChunkTable[V] extends RollbackableCollection {
  protected trait Tree {
    def id: ChunkId
    def parentId: Option[ChunkId]
    def chunks: Seq[Chunk[V]]
    def ids: Seq[ChunkId]
  }

  private class Node(val id: ChunkId,
                     val parentId: Option[ChunkId],
                     val children: Seq[Tree]) extends Tree {
    /**
     * Concatenates the children in order, so a node built from a split leaf yields that leaf's
     * values.
     */
    lazy val chunks = children.flatMap(_.chunks)
    lazy val ids = children.flatMap(_.ids)
  }

  private class Leaf(val id: ChunkId,
                     val parentId: Option[ChunkId],
                     val chunk: Chunk[V]) extends Tree {
    lazy val chunks = Seq(chunk)
    lazy val ids = Seq(id)
  }
  
  private val mNodes = RollbackableVariable(Map[ChunkId, Tree]())

  protected def rollbackableElements = mNodes :: Nil

  def chunks(id: ChunkId): Option[Seq[Chunk[V]]] = mNodes.variable.get(id)
    .map(_.chunks)

  def chunkIds(id: ChunkId): Option[Seq[ChunkId]] = mNodes.variable.get(id)
    .map(_.ids)

  def makeNewChunk(values: Seq[V]): ChunkId = {
    val id = new ChunkId()
    val chunk = new Chunk(values)
    mNodes.variable = mNodes.variable + (id -> new Leaf(id, None, chunk))
    id
  }

  def divide(id: ChunkId)(offsets: Set[Int]): Unit = {
    // Returns new entries for tree and each rebuilt descendant, keyed by id; offsets must be
    // ascending and relative to tree's first value.
    def searchAndDivide(tree: Tree, offsets: Seq[Int]): Map[ChunkId, Tree] = {
      tree match {
        case node: Node => {
          var index = 0
          val m = mutable.Map[ChunkId, Tree]()
          val children = mutable.Buffer[Tree]()
          node.children.foreach { child =>
            val vs = child.chunks.flatMap(_.values)
            val interval = Interval(index, vs.length)
            val os = for {
              o <- offsets 
              if interval contains o
            } yield o - index
            if (os.isEmpty) {
              children += child
            } else {
              // Both branches always put the tree's own id in their result, so ms(child.id)
              // exists.
              val ms = searchAndDivide(child, os)
              m ++= ms
              children += ms(child.id)
            }
            index += vs.length
          }
          if (m.isEmpty) {
            Map(node.id -> node)
          } else {
            m.toMap + (node.id -> new Node(node.id, node.parentId, children.toSeq))
          }
        }
        case leaf: Leaf => {
          val vs = leaf.chunk.values
          // With 10 values and offsets 3 and 7, the bounds 0,3,7,10 give slices [0,3), [3,7) and
          // [7,10); offsets at 0 or the end yield empty slices, which are dropped.
          val cs = (0 +: offsets :+ vs.length).sliding(2).flatMap { x =>
            val i1 = x(0)
            val i2 = x(1)
            val v = vs.slice(i1, i2)
            if (v.isEmpty) None
            else {
              val id = new ChunkId()
              Some(id -> new Leaf(id, Some(leaf.id), new Chunk(v)))
            }
          }
          val xs = cs.toList
          // A single slice means no offset cut inside, so the leaf stays.
          if (xs.size == 1) {
            Map(leaf.id -> leaf)
          } else {
            xs.toMap + (leaf.id -> new Node(leaf.id, leaf.parentId, xs.map(_._2)))
          }
        }
      }
    }

    // With parent children [A of 4 values, B] and target B, offset 2 becomes 6; siblings match by
    // reference.
    def findRootId(tree: Tree, offsets: Set[Int]): (Tree, Set[Int]) = {
      tree.parentId match {
        case Some(pid) if mNodes.variable contains pid => {
          mNodes.variable(pid) match {
            case node: Node =>
              val vs = node.children
                .takeWhile(_ != tree)
                .flatMap(_.chunks.flatMap(_.values))
              findRootId(node, offsets.map(_ + vs.length))
            case _: Leaf =>
              (tree, offsets) // Must not happen
          }
        }
        case _ => (tree, offsets)
      }
    }

    mNodes.variable.get(id).foreach { target =>
      val (root, os) = findRootId(target, offsets)
      // Sorting is needed because the leaf case pairs neighbouring offsets as slice bounds.
      val sortedOffsets = os.toSeq.sorted
      val result = searchAndDivide(root, sortedOffsets)
      // An unknown id changes nothing.
      mNodes.variable = mNodes.variable ++ result
    }
  }
}
