package br.com.ixvoria.xplorer

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

fun MainActivity.refreshRecyclerItemsUi() {
    // The adapter is only updated once it has been initialized
    val adapter = try {
        recyclerViewAdapter
    } catch (e: UninitializedPropertyAccessException) {
        null
    }
    // No-op while the adapter is null.
    adapter?.updateItems(Objects.currentListFiles)
    visibleToolbarAction()
    val swipe = findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
    // Stops the pull-to-refresh spinner once the list is updated.
    swipe.isRefreshing = false
}
