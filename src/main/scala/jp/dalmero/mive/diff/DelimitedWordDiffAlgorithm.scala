package jp.dalmero.mive.diff

import jp.dalmero.mive.Settings
import jp.dalmero.mive.util.LruCache

class DelimitedWordDiffAlgorithm(algorithm: DiffAlgorithm[String],
                                 whitespaces: Set[Char],
                                 delimiters: Set[Char]
                                ) extends DiffAlgorithm[Char] {

  override def apply(original: Seq[Char])(revised: Seq[Char]): Diff[Char] = {
    // Splits the text into words: each whitespace starts a new word, runs of delimiters
    // stay together, and other characters stay together.
    def splitWords(string: Seq[Char]): Seq[String] = {
      val words = scala.collection.mutable.Buffer.empty[String]

      def addWord(index: Int, i: Int, string: Seq[Char], words: scala.collection.mutable.Buffer[String]) = {
        words += string.slice(index, i).mkString("")
      }

      // index is the start of the current word. With space as whitespace and comma as delimiter,
      // "a, b" splits into "a", ",", " ", "b".
      val index = string.zipWithIndex.foldLeft(0) { (index, x) =>
        val (char, i) = x
        if (whitespaces.contains(char)) {
          if (i != index) {
            addWord(index, i, string, words)
            i
          } else index
        } else if (delimiters.contains(char)) {
          if (!string.slice(index, i).forall(char => delimiters.contains(char))) {
            addWord(index, i, string, words)
            i
          } else index
        } else {
          if (string.slice(index, i).exists(char => (delimiters ++ whitespaces).contains(char))) {
            addWord(index, i, string, words)
            i
          } else index
        }
      }

      // Flushes the last word; empty input yields one empty word.
      addWord(index, string.length, string, words)

      words.toList
    }

    // Splits are memoized per input in a cache shared by all calls on this instance.
    val originalWords = mWordsCache.get(original) getOrElse {
      val value = splitWords(original)
      mWordsCache.put(original)(value)
      value
    }
    val revisedWords = mWordsCache.get(revised) getOrElse {
      val value = splitWords(revised)
      mWordsCache.put(revised)(value)
      value
    }
    val diff = algorithm(originalWords)(revisedWords)
    // Maps word deltas back to character offsets, dropping those whose characters are unchanged
    Diff(diff.deltas.toSet.flatMap { delta: Delta[String] =>
      // Words concatenate back to the input, so the lengths of the first delta.offset words give
      // the character offset.
      val offset = originalWords.take(delta.offset).map(_.size).sum
      if (delta.original.flatten == delta.revised.flatten)
        None
      else
        Some(Delta(offset, delta.original.mkString(""), delta.revised.mkString("")))
    })
  }

  private val mWordsCache = new LruCache[Seq[Char], Seq[String]](Settings.diffCacheSize)

}
