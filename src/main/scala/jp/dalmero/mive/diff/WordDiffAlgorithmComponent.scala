/*
 * Requires a diff algorithm over Char elements.
 */
package jp.dalmero.mive.diff

trait WordDiffAlgorithmComponent {
    def wordDiffAlgorithm: DiffAlgorithm[Char]
  }
