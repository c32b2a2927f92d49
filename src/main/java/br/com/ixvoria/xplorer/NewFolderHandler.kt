/*
 * Creates a folder with the given name inside the current directory, then refreshes the list in a
 * background coroutine and shows a toast with the outcome.
 */
package br.com.ixvoria.xplorer

import br.com.ixvoria.xplorer.extensions.FileXplorer
import br.com.ixvoria.xplorer.helpers.LoggerHelper
import br.com.ixvoria.xplorer.helpers.NotificationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NewFolderHandler(private val activity: MainActivity) : (String) -> Unit {
    override fun invoke(name: String) {
        val newFileName =
            String.format("%s/%s", Objects.currentDirectory.absolutePath, name)
        LoggerHelper.debug("New Directory: $newFileName")
        // mkdirs also creates missing parents, so a/b makes two folders; it returns false both
        // when the path exists and when creation fails, and both reach the same toast.
        if (FileXplorer(newFileName).mkdirs()) {
            CoroutineScope(Dispatchers.Default)
                .launch { activity.updateRecyclerItems() }
            val message =
                activity.getString(R.string.new_folder_success, name)
            NotificationHelper.toastShort(activity, message)
        } else {
            NotificationHelper.toastShort(activity, R.string.folder_already_exists)
        }
    }
}
