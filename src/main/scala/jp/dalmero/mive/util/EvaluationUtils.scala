package jp.dalmero.mive.util

object EvaluationUtils {
  def normalize[K](scores: Map[K, Double])(minValue: Double)(maxValue: Double): Map[K, Double] = {
    if (scores.isEmpty) {
      Map()
    } else {
      val max = scores.values.max
      val min = scores.values.min
      // Linear rescale of [min, max] onto [minValue, maxValue]: scores 2..6 into 0..1 put 4 at
      // 0.5. Equal scores all get maxValue.
      if (max == min) scores.map(x => (x._1, maxValue))
      else scores.map(x => (x._1, (x._2 - min) * (maxValue - minValue) / (max - min) + minValue))
    }
  }
}
