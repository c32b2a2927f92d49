package br.com.ixvoria.xplorer

import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import br.com.ixvoria.xplorer.helpers.SwipeCallbackHelper

class PropertiesSwipeCallback2(
    private val propertiesFileCallback: (Int) -> Unit,
    private val iconProperties: Drawable,
    icon: Drawable,
    backgroundColor: Int,
    padding: Int
) : SwipeCallbackHelper(icon, backgroundColor, padding) {

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        propertiesFileCallback.invoke(viewHolder.adapterPosition)
    }
}
