/*
 * Adds logging to a candidate set builder as a stackable trait, under the module name
 * "CandidateSetBuilder".
 */
package jp.dalmero.mive.tool.logger

import jp.dalmero.mive.candidate.CandidateSetBuilderComponent
import jp.dalmero.mive.candidate.CandidateSet
import jp.dalmero.mive.util.Interval

trait CandidateSetBuilderLoggerComponent extends CandidateSetBuilderComponent {

  trait CandidateSetBuilderLogger extends CandidateSetBuilder with Logger {
    override protected[this] def loggerModuleName = "CandidateSetBuilder"

    /**
     * As an abstract override, this must be mixed in after a concrete build; the super call runs
     * inside trace, labelled "build".
     */
    abstract override def build(original: String)(textToSearch: Option[String])(screenRegion: Option[Interval]): CandidateSet = {
      trace(super.build(original)(textToSearch)(screenRegion))("build")
    }
  }
}
