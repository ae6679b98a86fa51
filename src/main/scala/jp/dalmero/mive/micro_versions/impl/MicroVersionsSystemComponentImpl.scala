/*
 * Builds a micro-version system on top of a sequential edit history. Each delta of a committed
 * diff becomes a fragment, and fragments are linked in three graphs: replace, depend and
 * exclusive. toggle walks those graphs from one fragment until nothing changes, collecting every
 * fragment whose state must flip, and registers a revert operation for them. apply replays a
 * registered operation, updates fragment states from the resulting revert edits and logs a patch
 * commit. Both commit and apply end in updateState, which clears the toggle cache and the
 * registered operations, so an operation from toggle must be applied before the next commit or
 * apply.
 */
package jp.dalmero.mive.micro_versions.impl

import java.util.Date

import jp.dalmero.mive.Settings
import jp.dalmero.mive.diff.{Diff, DiffAlgorithmComponent}
import jp.dalmero.mive.micro_versions._
import jp.dalmero.mive.seq_history
import jp.dalmero.mive.seq_history.{SeqHistoryComponent, NormalEdit, RevertEdit}
import jp.dalmero.mive.util.{Cache, DirectedGraph, UnDirectedGraph, LruCache}
import scala.collection.mutable

trait MicroVersionsSystemComponentImpl[V] extends MicroVersionsSystemComponent[V] with SeqHistoryComponent[V] with DiffAlgorithmComponent[V] {
  final type Fragment = FragmentImpl[V, Edit]
  final type Dimension = DimensionImpl[V, Edit]

  /**
    * [[jp.dalmero.mive.micro_versions.MicroVersionsSystem]]の実装。
    */
  class MicroVersionsSystemImpl(identifier: DeltaIdentifier[V]) extends MicroVersionsSystem {
    private[this] val mLog = mutable.Buffer[Commit[V]]()
    private[this] val mListeners = mutable.Map[ListenerId, (Commit[V] => Unit, Boolean)]()
    private[this] var mReplaceGraph = DirectedGraph[Fragment](Set(), Set())
    private[this] var mDependGraph = DirectedGraph[Fragment](Set(), Set())
    private[this] var mExclusiveGraph = UnDirectedGraph[Fragment](Set(), Set())
    private[this] val mOperations = mutable.Map[Operation, seq_history.Operation[V]]()
    /**
     * Keyed by (fragment, isAll) and filled by toggle; updateState clears it because fragment
     * states change after every commit or apply.
     */
    private[this] val mToggledFragmentCache = new LruCache[(Fragment, Boolean), Set[Fragment]](Settings.uvsCacheSize)
    private[this] var mIsLoading = false

    def startLoad() { mIsLoading = true }

    def stopLoad() {
      mIsLoading = false
      // 最新のコミットを送信
      mListeners.foreach{ case (_, (listener, doesCollapse)) =>
        if(doesCollapse) {
          // Collapsing listeners were silent during loading, so they receive only the last commit
          // once loading ends.
          listener(log.last)
        }
      }
    }

    def commit(diff: Diff[V]): Unit = commit(new Date())(diff)

    def commit(time: Date)(diff: Diff[V]) {
      // Diffをコミット
      // ΔVを生成
      val Fn = mutable.Buffer[Fragment]()
      diff.deltas.foreach{ delta =>
        data
        seqHistory.edit(delta)
        // Each delta yields one fragment wrapping the edit just appended to the history, so Fn
        // holds one fragment per delta, in order.
        Fn += new FragmentImpl(time, seqHistory.log.last)
      }

      // ΔVの正規化

      // 置き換え関係による正規化
      mReplaceGraph ++= Fn.toSet
      mDependGraph ++= Fn.toSet
      mExclusiveGraph ++= Fn.toSet
      // Vf is read after Fn has been added, so replace and exclusive edges may also join two
      // fragments of the same commit.
      val Vf = mReplaceGraph.vertices
      val Ef = for(f1 <- Vf; f2 <- Fn; if(seqHistory.regionalConflict.contains((f1.originalEdit, f2.originalEdit)))) yield(f1, f2)
      mReplaceGraph ++= Ef.toSet

      // 依存関係による正規化
      mDependGraph ++= (for(f1 <- Fn; f2 <- Fn; if(f2!=f1)) yield(f1, f2)).toSet

      // 排他関係の追加
      mExclusiveGraph ++= (for {
        f1 <- Vf
        f2 <- Fn
        // The f1 != f2 test keeps a fragment from becoming its own exclusive neighbour.
        if(f1 != f2 && seqHistory.areExclusiveEdits(f1.originalEdit, f2.originalEdit))
      } yield (f1, f2))

      // コミットをログに追加
      val commit = NormalCommit(time, diff)
      mLog += commit
      updateState(commit)
    }

    def toggle(fragment: Fragment): Set[Operation] = {
      // 再帰的に適用するフラグメントを計算する関数。状態のキャッシュ付き。
      val fSingle = Cache.withCache(mToggledFragmentCache)({ case (fragment, _) =>
        // Dependency edges join every pair of fragments within one commit, so toggling one
        // fragment pulls in the others that share its state.
        val nd = for(f <- dependGraph.outgoingEdgesOf(fragment); if(f._2.isEnabled == fragment.isEnabled)) yield f._2
        // An enabled fragment is being disabled, so enabled replacing fragments are collected. So
        // are disabled exclusive neighbours recorded as inflated in its Enabled status.
        if(fragment.isEnabled) {
          val np = for(f <- replaceGraph.outgoingEdgesOf(fragment); if(f._2.isEnabled)) yield f._2
          val ne = exclusiveGraph.neighborsOf(fragment).filter(f =>
            !f.isEnabled && (fragment.status match {
              case status: Enabled[V, Edit, Fragment] => status.inflatedFragments.contains(f)
              case _ => false
            }))
          nd.union(np).union(ne)
        } else {
          // hs holds the fragments recorded as inflated when this fragment was disabled; only
          // those replacing fragments are re-enabled with it.
          val hs = fragment.status match {
            case status: Disabled[V, Edit, Fragment] => status.inflatedFragments
            case _ => Set[Fragment]()
          }
          // Disabled fragments that point at this one in the replace graph are collected too.
          val n__ = for(f <- replaceGraph.incomingEdgesOf(fragment); if(!f._1.isEnabled)) yield f._1
          val np = for(f <- replaceGraph.outgoingEdgesOf(fragment); if(!f._2.isEnabled && hs.contains(f._2))) yield f._2
          val ne = exclusiveGraph.neighborsOf(fragment).filter(_.isEnabled)
          nd.union(np).union(ne).union(n__)
        }
      })

      // 関数fを状態変化がなくなるまで再起的に繰り返す
      def f(n: Set[Fragment], u: Set[Fragment], isAll: Boolean): Set[Fragment] = {
        val n_ = n.flatMap(fragment => fSingle(fragment, isAll))
        val u_ = u.union(n_)
        if(u == u_) u else f(n_, u_, isAll)
      }

      // 計算を実行
      val toggledFragments = f(Set(fragment), Set(fragment), true)

      // All collected fragments are reverted through one history operation built from their latest
      // edits.
      val op = seqHistory.revert(toggledFragments.flatMap(_.latestEdits))
      val vcOp = new Operation(fragment, op)

      // Registering the operation lets apply's require pass until the next updateState clears it.
      mOperations(vcOp) = op
      Set(vcOp)
    }

    def apply(time: Date)(operation: Operation) {
      // バージョン操作を適用
      // バージョン操作が利用可能であるか検査
      require(mOperations.contains(operation))
      // バージョン操作を適用
      val ln = seqHistory.log.size
      // The diff is computed before the history changes, from the current data to the operation's
      // result.
      val commit = PatchCommit[V, Edit, Fragment](time, diffAlgorithm(data)(operation.result), operation.fragment)
      seqHistory.apply(mOperations(operation))
      val newEdits = seqHistory.log.drop(ln)

      val m = mutable.Map[Fragment, (Boolean, mutable.Set[Edit])]()
      for(e <- newEdits) {
        e.tpe match {
          case NormalEdit => // 通常編集は無視
          case edit: RevertEdit[_] =>
            // Fragmentの状態更新のためRevertEditのFragmentごとの集合を計算する
            replaceGraph.vertices.find(_.originalEdit == edit.edit).map{ f =>
              if(m.contains(f)) {
                m(f)._2 += e
              } else {
                // The sign of a fragment's first revert edit decides its new state; later revert
                // edits for the same fragment are only added to its edit set.
                m(f) = (edit.sign, mutable.Set(e))
              }
            }
        }
      }

      // 上位バージョンオブジェクトの状態を更新
      for((fragment, (sign, edits)) <- m) {
        // 隠す可能性のあるバージョンオブジェクトの集合と
        val replacingFragments = replaceGraph.outgoingEdgesOf(fragment).map(_._2)
        val exclusiveFragments = exclusiveGraph.neighborsOf(fragment)
        // Only neighbours also changed by this operation are recorded as inflated; toggle reads
        // this set back from the Enabled or Disabled status.
        val inflated = replacingFragments.union(exclusiveFragments).intersect(m.keySet)
        if(sign) {
          fragment.update(time)(edits.toSet)(Enabled[V, Edit, Fragment](inflated))
        } else {
          fragment.update(time)(edits.toSet)(Disabled[V, Edit, Fragment](inflated))
        }
      }

      // バージョン操作をログに追加
      mLog += commit

      updateState(commit)
    }

    def apply(operation: Operation): Unit = apply(new Date())(operation)

    /**
      * バージョン操作や編集操作が行われた後に内部状態を更新
      */
    private[this] def updateState(commit: Commit[V]): Unit = {
      // キャッシュを初期化
      mToggledFragmentCache.clear()
      mOperations.clear()

      // バージョン操作を通知
      mListeners.foreach{ case (_, (listener, doesCollapse)) =>
        // Non-collapsing listeners hear every commit; collapsing ones hear commits only outside
        // startLoad/stopLoad.
        if(!doesCollapse || !mIsLoading) {
          listener(commit)
        }
      }
    }

    def addListener(listener: Commit[V] => Unit, doesCollapse: Boolean): ListenerId = {
      val id = new ListenerId
      mListeners(id) = ((listener, doesCollapse))
      id
    }

    def removeListener(id: ListenerId): Unit = mListeners -= id

    def data: Seq[V] = seqHistory.data

    def log: Seq[Commit[V]] = mLog

    def replaceGraph: DirectedGraph[Fragment] = mReplaceGraph

    def dependGraph: DirectedGraph[Fragment] = mDependGraph

    def exclusiveGraph: UnDirectedGraph[Fragment] = mExclusiveGraph
  }
}
