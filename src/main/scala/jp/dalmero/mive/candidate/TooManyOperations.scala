/*
 * Sealed marker whose companion object is its only instance, used as a Left value.
 */
package jp.dalmero.mive.candidate

sealed abstract class TooManyOperations
object TooManyOperations extends TooManyOperations
