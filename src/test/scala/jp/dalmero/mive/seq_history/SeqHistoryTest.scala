/*
 * Builds a history of two edits: "hello world" is inserted, and then "world" is replaced with
 * "there". The tests check that revert returns an operation that previews its result without
 * changing the data or the log. They check that applying that operation gives the previewed text,
 * and that an operation made before a later edit is refused.
 */
package jp.dalmero.mive.seq_history

import org.junit.Test
import org.junit.Assert._
import scala.reflect.runtime.universe.typeOf

import jp.dalmero.mive.MiveComponent
import jp.dalmero.mive.diff.Delta

class SeqHistoryTest {
  private[this] val component = new MiveComponent
  private[this] val history = component.seqHistory
  history.edit(Delta(0, "", "hello world"))
  history.edit(Delta(6, "world", "there"))

  @Test def revertPreviewsAndApplyGivesThePreview(): Unit = {
    val operation = history.revert(Set(history.log(1)))
    assertEquals("hello world".toSeq, operation.result)
    assertEquals("hello there".toSeq, history.data)
    // The revert itself adds no entry to the log.
    assertEquals(2, history.log.size)
    history.apply(operation)
    assertEquals(operation.result, history.data)
  }

  @Test(expected = classOf[IllegalArgumentException])
  def anOperationMadeStaleByALaterEditIsRefused(): Unit = {
    val operation = history.revert(Set(history.log(1)))
    // This later edit makes the earlier operation stale, so applying it throws
    // IllegalArgumentException.
    history.edit(Delta(0, "hello", "hi"))
    history.apply(operation)
  }

  @Test def theComponentCarriesTheTypeTagsOfItsElementsAndEdits(): Unit = {
    assertTrue(component.vTypeTag.tpe =:= typeOf[Char])
    // The component exposes type tags for its element type, Char, and for its edit type.
    assertTrue(component.editTypeTag.tpe =:= typeOf[impl.EditImpl[Char]])
  }
}
