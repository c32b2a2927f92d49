/*
 * Turns a swipe on a list row into a call of the supplied function with the row's adapter
 * position. The icon, colour and direction arguments go to SwipeCallbackHelper.
 */
package br.com.ixvoria.xplorer

import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import br.com.ixvoria.xplorer.helpers.SwipeCallbackHelper

class PropertiesSwipeCallback(
    private val propertiesFileCallback: (Int) -> Unit,
    private val iconProperties: Drawable,
    icon: Drawable,
    backgroundColor: Int,
    swipeDirs: Int
) : SwipeCallbackHelper(icon, backgroundColor, swipeDirs) {

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        propertiesFileCallback.invoke(viewHolder.adapterPosition)
    }
}
