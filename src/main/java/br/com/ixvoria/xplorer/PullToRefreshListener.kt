package br.com.ixvoria.xplorer

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Atualiza os diretórios através do gestor pull-to-refresh
 *
 * @property activity MainActivity
 * @constructor
 */
class PullToRefreshListener(private val activity: MainActivity) : SwipeRefreshLayout.OnRefreshListener {
  override fun onRefresh() {
    // This runs off the main thread, so onRefresh returns before the list is reloaded.
    CoroutineScope(Dispatchers.Default).launch {
      activity.updateRecyclerItems()
    }
  }
}
