/*
 * Only suspends while updateRecyclerItems runs on this activity.
 */
package br.com.ixvoria.xplorer

internal suspend fun MainActivity.refreshAfterUnCompact() {
    updateRecyclerItems()
}
