package br.com.ixvoria.xplorer

import br.com.ixvoria.xplorer.extensions.FileXplorer
import br.com.ixvoria.xplorer.helpers.LoggerHelper
import br.com.ixvoria.xplorer.helpers.NotificationHelper
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RenameItemHandler(private val activity: MainActivity, private val item: FileXplorer) : (String) -> Unit {
    override  fun invoke(name: String) {
        // Files keep their extension unless the new name already ends with it
        val nameAdjusted = if (item.isDirectory || name.toLowerCase(Locale.getDefault()).endsWith(
            item.extension.toLowerCase(Locale.getDefault()))) name else
            "${name}.${item.extension}"
        // The new name always lands in the current directory, not the item's own parent.
        val target = File(Objects.currentDirectory.path, nameAdjusted)
        // renameTo would replace another file that has the new name, so that name is refused; a
        // change of case only is not another file. A rename that fails is reported, not logged.
        if (target.exists() && !target.path.equals(item.path, true)) {
            NotificationHelper.toastShort(activity, if (target.isDirectory) R.string.folder_already_exists else R.string.file_already_exists)
            return
        }
        if (!item.renameTo(target)) {
            NotificationHelper.toastShort(activity, activity.getString(R.string.fail_to_rename_file, item.name))
            return
        }
        CoroutineScope(Dispatchers.Default).launch { activity.updateRecyclerItems() }
        LoggerHelper.info("renameItem ${item.name} to $nameAdjusted in path ${Objects.currentDirectory.path}")
        activity.sendAnalytics(
            "Rename Item ${item.name} to $nameAdjusted",
            "Rename",
            Objects.currentDirectory.name,
            "renameItem", true
        )
    }
}
