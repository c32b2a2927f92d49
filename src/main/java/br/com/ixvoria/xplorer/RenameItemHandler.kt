package br.com.ixvoria.xplorer

import br.com.ixvoria.xplorer.extensions.FileXplorer
import br.com.ixvoria.xplorer.helpers.LoggerHelper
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
        item.renameTo(File(Objects.currentDirectory.path, nameAdjusted))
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
