package br.com.ixvoria.xplorer

import br.com.ixvoria.xplorer.extensions.FileXplorer
import br.com.ixvoria.xplorer.helpers.LoggerHelper
import br.com.ixvoria.xplorer.helpers.NotificationHelper
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class MoveSelectedFilesCoroutine(
    private val activity: MainActivity,
    private val filesToMove: List<FileXplorer>,
    private val directoryToMove: FileXplorer,
    private val overwrite: Boolean,
    private val context: MainActivity
) : (suspend CoroutineScope.() -> Unit) {

    override suspend fun invoke(scope: CoroutineScope) {
        scope.async {

            for (item in filesToMove) {
                // The target keeps the source name inside the destination directory.
                val fileMove = File(directoryToMove, item.name)
                LoggerHelper.info(
                    "moveSelectedFiles fileMove: ${item.absolutePath} To ${fileMove.absolutePath}"
                )
                // A move is a recursive copy followed by deleting the source. The handler toasts,
                // logs and skips each failing file so the rest of the copy continues, and the
                // source is then kept so that a failed file is not lost.
                var failed = false
                item.copyRecursively(fileMove, overwrite) { file, exception ->
                    failed = true
                    NotificationHelper.toastShort(
                        context,
                        context.getString(R.string.fail_to_move_file, file.name)
                    )
                    LoggerHelper.error(
                        "Failed to move file ${file.path} - error: ${exception.message}",
                        exception
                    )
                    OnErrorAction.SKIP
                }
                if (!failed) item.deleteRecursively()

                // Clears the copy list and refreshes after every item, on the main thread because
                // the refresh touches the view.
                activity.recyclerViewAdapter.setItemsCopy(emptyList())
                withContext(Dispatchers.Main) { activity.updateRecyclerItems() }
            }
        }
    }
}
