/*
 * Requires a diff algorithm over String elements.
 */
package jp.dalmero.mive.diff

trait LineDiffAlgorithmComponent {
    def lineDiffAlgorithm: DiffAlgorithm[String]
  }
