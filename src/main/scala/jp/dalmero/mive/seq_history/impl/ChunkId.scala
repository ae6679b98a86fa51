/*
 * A class with no fields, so its instances differ only by reference identity.
 */
package jp.dalmero.mive.seq_history.impl

final class ChunkId {}
