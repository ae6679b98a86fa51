/*
 * Provides checkpoint and rollback for single values and for groups of rollbackable objects.
 * RollbackableVariable stores a snapshot of its current value for each checkpoint.
 * RollbackableTraversable and RollbackableCollection take a checkpoint of every element and keep
 * those element checkpoints under one outer checkpoint, so a later rollback or removal reaches the
 * same elements. rollbackTo requires a checkpoint that this object made and has not removed;
 * otherwise it throws IllegalArgumentException.
 */
package jp.dalmero.mive.util

import scala.collection.mutable

sealed trait Rollbackable {
  def makeCheckpoint(): Checkpoint
  def removeCheckpoint(checkpoint: Checkpoint): Unit
  def rollbackTo(checkpoint: Checkpoint): Unit
}

final class RollbackableVariable[V](initialValue: V) extends Rollbackable {
  // newest checkpoint first
  private var mCheckpoints: mutable.Seq[(Checkpoint, V)] = mutable.Seq()
  var variable: V = initialValue
  def makeCheckpoint(): Checkpoint = {
    val checkpoint = new Checkpoint()
    // Prepending keeps the newest checkpoint first. The stored value is the reference held at this
    // moment.
    mCheckpoints = (checkpoint -> variable) +: mCheckpoints
    checkpoint
  }
  def removeCheckpoint(checkpoint: Checkpoint): Unit = {
    // drops this checkpoint only; older and newer ones stay
    val index = mCheckpoints.indexWhere(_._1 == checkpoint)
    if(index != -1) {
      mCheckpoints = mCheckpoints.take(index) ++ mCheckpoints.drop(index+1)
    }
  }
  /**
   * This restores the stored value but keeps this checkpoint and any newer ones, so they can still
   * be rolled back to later.
   */
  def rollbackTo(checkpoint: Checkpoint): Unit = {
    require(mCheckpoints.exists(_._1 == checkpoint), "There is no checkpoint: " + checkpoint)
    val r = mCheckpoints.find(_._1 == checkpoint)
    if(!r.isEmpty) {
      variable = r.get._2
    }
  }
}

object RollbackableVariable {
  def apply[V](initialValue: V): RollbackableVariable[V] = new RollbackableVariable[V](initialValue)
}

final class RollbackableTraversable[V <: Rollbackable, C <: Traversable[V]](value: C) extends Rollbackable {
  private val mVariable = RollbackableVariable(value)
  private val mCheckpoints = collection.mutable.Map[Checkpoint, Traversable[(V, Checkpoint)]]()

  def variable: C = mVariable.variable
  def variable_=(value: C): Unit = { mVariable.variable = value }

  def makeCheckpoint(): Checkpoint = {
    val checkpoint = mVariable.makeCheckpoint()
    // Only elements present now get a checkpoint, so elements added after this call are not rolled
    // back by it.
    val cs = mVariable.variable.map { x => (x, x.makeCheckpoint()) }
    mCheckpoints.+=(checkpoint -> cs)
    checkpoint
  }

  def removeCheckpoint(checkpoint: Checkpoint): Unit = {
    val r = mCheckpoints.get(checkpoint)
    if(!r.isEmpty) {
      for ((element, c) <- r.get) element.removeCheckpoint(c)
    }
    mCheckpoints.-=(checkpoint)
  }

  def rollbackTo(checkpoint: Checkpoint): Unit = {
    require(mCheckpoints.exists(_._1 == checkpoint), "There is no checkpoint: " + checkpoint)
    val r = mCheckpoints.get(checkpoint)
    if(!r.isEmpty) {
      // Each recorded element is rolled back first, and then the container reference is set back
      // to the one held at makeCheckpoint.
      for ((element, c) <- r.get) element.rollbackTo(c)
      mVariable.rollbackTo(checkpoint)
    }
  }
}

object RollbackableTraversable {
  def apply[V <: Rollbackable, C <: Traversable[V]](value: C): RollbackableTraversable[V, C] = new RollbackableTraversable[V, C](value)
}

trait RollbackableCollection extends Rollbackable {
  private val mCheckpoints = collection.mutable.Map[Checkpoint, Seq[Checkpoint]]()

  protected def rollbackableElements: Seq[Rollbackable]

  def makeCheckpoint(): Checkpoint = {
    val checkpoint = new Checkpoint()
    val cs = rollbackableElements.map { x => x.makeCheckpoint() }
    mCheckpoints.+=(checkpoint -> cs)
    checkpoint
  }

  def removeCheckpoint(checkpoint: Checkpoint): Unit = {
    val r = mCheckpoints.get(checkpoint)
    if(!r.isEmpty) {
      // Element checkpoints are matched by position, so rollbackableElements must return the same
      // elements in the same order as when the checkpoint was made.
      for ((c, i) <- r.get.zipWithIndex) rollbackableElements(i).removeCheckpoint(c)
    }
    mCheckpoints.-=(checkpoint)
  }

  def rollbackTo(checkpoint: Checkpoint): Unit = {
    require(mCheckpoints.exists(_._1 == checkpoint), "There is no checkpoint: " + checkpoint)
    val r = mCheckpoints.get(checkpoint)
    if(!r.isEmpty) {
      for ((c, i) <- r.get.zipWithIndex) rollbackableElements(i).rollbackTo(c)
    }
  }
}
