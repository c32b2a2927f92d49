@file:JvmName("FileXplorerKt")

package br.com.ixvoria.xplorer.extensions

/**
 * Chunk size in bytes for each read while zipping.
 */
const val BUFFER = 2048
