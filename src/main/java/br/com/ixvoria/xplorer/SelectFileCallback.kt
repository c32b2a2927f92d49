package br.com.ixvoria.xplorer

import br.com.ixvoria.xplorer.helpers.LoggerHelper

internal class SelectFileCallback(private val activity: MainActivity) : (Int) -> Unit {
    /**
     * Toggles selection at the position; positions with no item are ignored, then the toolbar is
     * updated.
     */
    override fun invoke(position: Int) {
        activity.recyclerViewAdapter.item(position)?.let { item ->
            item.isSelected = !item.isSelected
            activity.recyclerViewAdapter.notifyItemChanged(position)
            LoggerHelper.debug("Swipe LEFT SELECT ${item.isSelected} Path ${item.path}")
            activity.visibleToolbarAction()
        }
    }
}
