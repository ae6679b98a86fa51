package jp.dalmero.mive

package object diff {

  /**
   * Only space, tab and newline count here. Carriage return and other Unicode spaces are not
   * included.
   */
  val mWhitespaceCharacters = Set(' ', '\t', '\n')

  val mDelimiters = Set(
    /* SINGLE QUOTATION MARK        */ '\'',
    /* RIGHT SINGLE QUOTATION MARK  */ '\u2019',
    /* LEFT SINGLE QUOTATION MARK   */ '\u2018',
    /* RIGHT SINGLE QUOTATION MARK  */ '\u2019',
    /* LEFT DOUBLE QUOTATION MARK   */ '\u201c',
    /* RIGHT DOUBLE QUOTATION MARK  */ '\u201d',
    /* QUOTATION MARK               */ '"',
    /* GRAVE ACCENT                 */ '`',
    /* LEFT SQUARE BRACKET          */ '[',
    /* RIGHT SQUARE BRACKET         */ ']',
    /* LEFT PARENTHESIS             */ '(',
    /* RIGHT PARENTHESIS            */ ')',
    /* LEFT CURLY BRACKET           */ '{',
    /* RIGHT CURLY BRACKET          */ '}',
    /* COMMA                        */ ',',
    /* ARABIC COMMA                 */ '\u060c',
    /* IDEOGRAPHIC COMMA            */ '\u3001',
    /* FULL STOP                    */ '.',
    /* FIGURE DASH                  */ '\u2012',
    /* EN DASH                      */ '\u2013',
    /* EM DASH                      */ '\u2014',
    /* HYPHEN-MINUS                 */ '\u002d',
    /* EXCLAMATION MARK             */ '!',
    /* QUESTION MARK                */ '?',
    /* SEMICOLON                    */ ';',
    /* COLON                        */ ':',
    /* SOLIDUS                      */ '/',
    /* MIDDLE DOT                   */ '\u00b7',
    /* AMPERSAND                    */ '&',
    /* ASTERISK                     */ '*',
    /* COMMERCIAL AT                */ '@',
    /* REVERSE SOLIDUS              */ '\\',
    /* BULLET                       */ '\u2022',
    /* CIRCUMFLEX ACCENT            */ '^',
    /* DEGREE SIGN                  */ '\u00b0',
    /* DOUBLE PRIME                 */ '\u2033',
    /* INVERTED EXCLAMATION MARK    */ '\u00a1',
    /* INVERTED QUESTION MARK       */ '\u00bf',
    /* NUMBER SIGN                  */ '#',
    /* DIVISION SIGN                */ '\u00f7',
    /* MULTIPLICATION SIGN          */ '\u00d7',
    /* MASCULINE ORDINAL INDICATOR  */ '\u00ba',
    /* FEMININE ORDINAL INDICATOR   */ '\u00aa',
    /* PERCENT SIGN                 */ '%',
    /* PLUS SIGN                    */ '+',
    /* MINUS SIGN                   */ '\u2212',
    /* EQUALS SIGN                  */ '=',
    /* PRIME                        */ '\u2032',
    /* DOUBLE PRIME                 */ '\u2033',
    /* VERTICAL LINE                */ '|',
    /* BROKEN BAR                   */ '\u00a6',
    /* CURRENCY SIGN                */ '\u00a4',
    /* DOLLAR SIGN                  */ '$',
    /* DOUBLE VERTICAL LINE         */ '\u2016',
    /* TRIPLE PRIME                 */ '\u2034',
    /* MATHEMATICAL LEFT ANGLE BRACKET          */ '\u27e8',
    /* MATHEMATICAL RIGHT ANGLE BRACKET         */ '\u27e9',
    /* HORIZONTAL BAR               */ '\u2015',
    /* HYPHEN                       */ '\u2010',
    /* HORIZONTAL ELLIPSIS          */ '\u2026',
    /* DAGGER                       */ '\u2020',
    /* DOUBLE DAGGER                */ '\u2021',
    /* FRACTION SLASH               */ '\u2044',
    /* NUMERO SIGN                  */ '\u2116',
    /* TILDE                        */ '~',
    /* LOW LINE                     */ '_',
    /* SECTION SIGN                 */ '\u00a7',
    /* GREATER-THAN SIGN            */ '>',
    /* LESS-THAN SIGN               */ '<'
  )

  /**
   * Whitespace comes first and delimiters second. Each call builds a new histogram diff over
   * strings and passes it in as the inner algorithm.
   */
  def dwdiff(whitespaces: Set[Char])(
    delimiters: Set[Char]): DiffAlgorithm[Char] =
    new DelimitedWordDiffAlgorithm(hdiff[String], whitespaces, delimiters)

  /**
   * Uses the package-level whitespace and delimiter sets. Changing either set changes every caller
   * of this default.
   */
  def dwdiff: DiffAlgorithm[Char] =
    dwdiff(mWhitespaceCharacters)(mDelimiters)

  /**
   * Each call returns a new instance with its own HistogramDiff.
   */
  def hdiff[V]: DiffAlgorithm[V] =
    new HistogramDiffAlgorithm[V]
}
