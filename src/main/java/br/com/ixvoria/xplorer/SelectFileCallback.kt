package br.com.ixvoria.xplorer

import br.com.ixvoria.xplorer.helpers.LoggerHelper

internal class SelectFileCallback(private val activity: MainActivity) : (Int) -> Unit {
    /**
     * Toggles selection at position i; positions with no item are ignored, then the toolbar is
     * updated.
     */
    override fun invoke(i: Int) {
        activity.recyclerViewAdapter.item(i)?.let { item ->
            item.isSelected = !item.isSelected
            activity.recyclerViewAdapter.notifyItemChanged(i)
            LoggerHelper.debug("Swipe LEFT SELECT ${item.isSelected} Path ${item.path}")
            activity.visibleToolbarAction()
        }
    }
}
