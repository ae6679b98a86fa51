/*
 * Declares an empty final class with no fields or methods.
 */
package jp.dalmero.mive.util

final class Checkpoint
