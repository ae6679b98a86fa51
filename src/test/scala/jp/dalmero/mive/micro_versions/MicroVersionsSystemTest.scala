/*
 * Checks that toggling a fragment first previews, then applies, the text without that fragment's
 * edit, and that toggling it again restores the edit. It also checks how listener notifications
 * behave during a load. Here a listener added with true is notified once for the whole load, while
 * a listener added with false is notified once per commit.
 */
package jp.dalmero.mive.micro_versions

import org.junit.Test
import org.junit.Assert._

import jp.dalmero.mive.MiveComponent
import jp.dalmero.mive.diff.{Delta, Diff}

class MicroVersionsSystemTest {
  @Test def toggleRemovesTheFragmentsEditAndTogglingAgainBringsItBack(): Unit = {
    val component = new MiveComponent
    import component._
    microVersionsSystem.commit(Diff(Set(Delta(0, "", "hello world"))))
    microVersionsSystem.commit(Diff(Set(Delta(6, "world", "there"))))
    val fragment = microVersionsSystem.fragments.find(_.originalEdit == seqHistory.log(1)).get

    // Toggle here yields exactly one operation; its result is a preview, and the data changes only
    // when the operation is applied on the next line.
    val Seq(disable) = microVersionsSystem.toggle(fragment).toSeq
    assertEquals("hello world".toSeq, disable.result)
    microVersionsSystem(disable)
    assertFalse(fragment.isEnabled)
    assertEquals("hello world".toSeq, microVersionsSystem.data)

    val Seq(enable) = microVersionsSystem.toggle(fragment).toSeq
    microVersionsSystem(enable)
    assertTrue(fragment.isEnabled)
    assertEquals("hello there".toSeq, microVersionsSystem.data)
  }

  @Test def stopLoadSendsTheLatestCommitToCollapsingListenersOnly(): Unit = {
    val component = new MiveComponent
    import component._
    var (collapsing, plain) = (0, 0)
    microVersionsSystem.addListener(_ => collapsing += 1, true)
    microVersionsSystem.addListener(_ => plain += 1, false)
    microVersionsSystem.startLoad()
    microVersionsSystem.commit(Diff(Set(Delta(0, "", "hello"))))
    microVersionsSystem.commit(Diff(Set(Delta(5, "", " world"))))
    microVersionsSystem.stopLoad()
    // The listener added with true hears once for the whole load, and the listener added with
    // false hears once for each of the two commits.
    assertEquals((1, 2), (collapsing, plain))
  }
}
