/*
 * Deletes the given files when the confirmation callback receives true, on an IO coroutine; each
 * item is deleted recursively, toasted on success, followed by a list refresh, and logged.
 */
package br.com.ixvoria.xplorer

import br.com.ixvoria.xplorer.extensions.FileXplorer
import br.com.ixvoria.xplorer.helpers.LoggerHelper
import br.com.ixvoria.xplorer.helpers.NotificationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *
 * Callback para deleção dos items selecionados
 * Apaga quando ouver confirmação contraria nada
 * @see FileXplorer deleteRecursively
 *
 * @property activity MainActivity
 * @property items List<FileXplorer>
 * @property context MainActivity
 * @constructor
 */
class DeleteItemCallback(
  private val activity: MainActivity,
  private val items: List<FileXplorer>,
  private val context: MainActivity
) : (Boolean) -> Unit {
  override fun invoke(confirmed: Boolean) {
    CoroutineScope(Dispatchers.IO).launch {
      async {
        items.forEach {
          if (confirmed) {
            if (it.deleteRecursively()) {
              // Toasts touch the UI, so this switches from the IO thread to Main.
              withContext(Dispatchers.Main) {
                NotificationHelper.toastShort(
                  context,
                  context.getString(R.string.deleted_file_success, it.name)
                )
              }
            }
            // Runs for each confirmed item even when deletion fails, so three items mean three
            // refreshes.
            activity.updateRecyclerItems()
          }
          LoggerHelper.debug("Delete file confirmed $confirmed path: ${it.path}")
        }
      }
    }
    // Sent right after launching, before the deletions finish, and also when not confirmed.
    activity.sendAnalytics("Delete Item size: ${items.size}", "Delete", Objects.currentDirectory.name, "deleteItem", true)
  }

}
