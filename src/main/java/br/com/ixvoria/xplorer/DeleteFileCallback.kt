/*
 * Deletes the file at a list position after the user confirms in a dialog. A successful delete
 * shows a toast and reloads the list on a background coroutine. The row is redrawn whatever the
 * answer.
 */
package br.com.ixvoria.xplorer

import br.com.ixvoria.xplorer.helpers.DialogHelper
import br.com.ixvoria.xplorer.helpers.LoggerHelper
import br.com.ixvoria.xplorer.helpers.NotificationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeleteFileCallback(private val activity: MainActivity) : Function1<Int, Unit> {

    override fun invoke(position: Int) {
        val xplorer = activity.recyclerViewAdapter!!.item(position)
        // A null item at the position means no dialog is shown and nothing changes.
        xplorer?.also { item ->
            DialogHelper.showDeleteConfirm(activity, item) { confirmed ->
                if (confirmed) {
                    // Nothing is reported when deletion returns false.
                    if (item.deleteRecursively()) {
                        activity.recyclerViewAdapter!!.notifyItemChanged(position)
                        NotificationHelper.toastShort(
                            activity,
                            activity.getString(R.string.deleted_file_success, item.name)
                        )
                        CoroutineScope(Dispatchers.Default).launch {
                            activity.updateRecyclerItems()
                        }
                    }
                }
                // This runs for both confirmed and declined answers, so a swiped row is drawn
                // again.
                activity.recyclerViewAdapter!!.notifyItemChanged(position)
                LoggerHelper.debug(
                    "Delete file confirmed $confirmed position: $position path: ${item.path}"
                )
            }

        }
    }
}
