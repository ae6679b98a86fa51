/*
 * Has no fields and keeps default reference equality, so each id equals only itself.
 */
package jp.dalmero.mive.seq_history

class SeqHistoryListenerId
