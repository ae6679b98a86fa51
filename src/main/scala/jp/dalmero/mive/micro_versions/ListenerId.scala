/*
 * Opaque listener handle: with no equality defined, instances compare only by reference.
 */
package jp.dalmero.mive.micro_versions

class ListenerId
