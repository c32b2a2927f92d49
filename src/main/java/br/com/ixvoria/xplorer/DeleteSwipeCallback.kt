/*
 * Turns a swipe on a list row into a delete request by passing the row's adapter position to
 * DeleteFileCallback, which asks for confirmation before deleting.
 */
package br.com.ixvoria.xplorer

import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import br.com.ixvoria.xplorer.helpers.SwipeCallbackHelper

class DeleteSwipeCallback(
    private val deleteFileCallback: DeleteFileCallback,
    private val iconDelete: Drawable,
    icon: Drawable,
    backgroundColor: Int,
    swipeDirs: Int
) : SwipeCallbackHelper(icon, backgroundColor, swipeDirs) {

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        deleteFileCallback.invoke(viewHolder.adapterPosition)
    }
}
