/*
 * Turns a row swipe into a selection toggle: SwipeCallbackHelper gets the icon, background colour
 * and allowed directions, and onSwiped hands the row's adapter position to SelectFileCallback
 * whatever the direction.
 */
package br.com.ixvoria.xplorer

import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import br.com.ixvoria.xplorer.helpers.SwipeCallbackHelper

class SelectFileSwipeCallback internal constructor(private val selectFileCallback: SelectFileCallback,
                                       private val iconSelect: Drawable, icon: Drawable,
                                       backgroundColor: Int, swipeDirs: Int) : SwipeCallbackHelper(icon, backgroundColor, swipeDirs) {
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        selectFileCallback.invoke(viewHolder.adapterPosition)
    }
}
