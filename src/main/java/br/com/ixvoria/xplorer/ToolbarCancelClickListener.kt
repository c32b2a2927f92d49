/*
 * Clears the pending selection on a cancel click: it empties the adapter's copy list, unmarks each
 * item in itemsSelected, then launches a background refresh through the activity.
 */
package br.com.ixvoria.xplorer

import android.view.View
import br.com.ixvoria.xplorer.helpers.LoggerHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ToolbarCancelClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        LoggerHelper.info("toolbar imgbtnCancel.click")
        activity.recyclerViewAdapter.setItemsCopy(emptyList())
        for (xplorer in activity.recyclerViewAdapter.itemsSelected) {
            xplorer.isSelected = false
        }
        CoroutineScope(Dispatchers.Default).launch { activity.updateRecyclerItems() }
    }
}
