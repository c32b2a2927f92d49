package br.com.ixvoria.xplorer

import br.com.ixvoria.xplorer.extensions.FileXplorer
import br.com.ixvoria.xplorer.helpers.DialogHelper
import br.com.ixvoria.xplorer.helpers.LoggerHelper
import br.com.ixvoria.xplorer.helpers.NotificationHelper
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NewFileHandler(private val activity: MainActivity) : (String) -> Unit {

    /**
     * Builds the path from the current directory, e.g. "/sdcard" and "a.txt" give "/sdcard/a.txt".
     */
    override fun invoke(name: String) {
        val newFile =
            String.format("%s/%s", Objects.currentDirectory.absolutePath, name)
        LoggerHelper.debug("New File: $newFile")
        // createNewFile returns false when the file already exists and throws when the folder
        // can't take it, which is shown as an error; the list refresh runs off the calling thread.
        try {
            if (FileXplorer(newFile).createNewFile()) {
                CoroutineScope(Dispatchers.Default)
                    .launch { activity.updateRecyclerItems() }
                val message =
                    activity.getString(R.string.new_file_success, name)
                NotificationHelper.toastShort(activity, message)
            } else {
                NotificationHelper.toastShort(activity, R.string.file_already_exists)
            }
        } catch (ex: IOException) {
            LoggerHelper.error("New File: $newFile - error: ${ex.message}", ex)
            DialogHelper.showError(activity, ex.message.toString(), ex)
        }
    }
}
