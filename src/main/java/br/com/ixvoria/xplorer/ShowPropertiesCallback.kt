/*
 * Opens the properties dialog for the list item at a position, then redraws that row; a position
 * for which the adapter returns no item is skipped.
 */
package br.com.ixvoria.xplorer

import br.com.ixvoria.xplorer.helpers.DialogHelper
import br.com.ixvoria.xplorer.helpers.LoggerHelper

internal class ShowPropertiesCallback(private val activity: MainActivity) : (Int) -> Unit {
    override fun invoke(position: Int) {
        activity.recyclerViewAdapter.item(position)?.let { item ->
            LoggerHelper.debug("Show Properties of ${item.name}")
            DialogHelper.showPropertiesFile(activity, item)
            activity.recyclerViewAdapter.notifyItemChanged(position)
        }
    }
}
