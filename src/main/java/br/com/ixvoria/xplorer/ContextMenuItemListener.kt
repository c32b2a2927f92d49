/*
 * Handles a file's popup menu by mapping each item id to an action on the bound activity and file.
 * Select toggles the file's flag and refreshes the list and toolbar. Compact and uncompact run on
 * an IO coroutine. Share and compact mark the file selected before calling the activity.
 */
package br.com.ixvoria.xplorer

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import br.com.ixvoria.xplorer.extensions.FileXplorer
import br.com.ixvoria.xplorer.helpers.DialogHelper
import br.com.ixvoria.xplorer.helpers.LoggerHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ContextMenuItemListener(val activity: MainActivity, val file: FileXplorer) :
    PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Each handled branch returns true to consume the click, and any other id returns false.
        return when (item.itemId) {
            R.id.menu_select -> {
                // This toggles rather than sets, so choosing Select twice unselects the file.
                file.isSelected = !file.isSelected
                activity.recyclerViewAdapter!!.notifyDataSetChanged()
                activity.visibleToolbarAction()
                LoggerHelper.debug("File ${file.path} selected: ${file.isSelected}")
                true
            }
            R.id.menu_properties -> {
                DialogHelper.showPropertiesFile(activity, file)
                true
            }
            R.id.menu_compact -> {
                // The flag is set before launching, so it is already in place when compactItem
                // runs.
                file.isSelected = true
                CoroutineScope(Dispatchers.IO).launch {
                    activity.compactItem()
                }
                true
            }
            R.id.menu_share -> {
                file.isSelected = true
                activity.shareItem()
                true
            }
            R.id.menu_uncompact -> {
                CoroutineScope(Dispatchers.IO).launch {
                    activity.unCompactItem(file)
                }
                true
            }
            else -> false
        }
    }
}
