/*
 * Base for the delete and properties swipe callbacks: swiping is allowed only in the given
 * directions, and dragging is turned off by passing no drag directions and refusing every move.
 * Each frame of a swipe, onChildDraw paints the coloured strip and the icon on the canvas first,
 * then hands over to the parent, which moves the row.
 */
package br.com.ixvoria.xplorer.helpers

import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swipe without drag: while a row is swiped, the colour is painted behind it with the icon on the
 * uncovered side. Subclasses decide what onSwiped does.
 */
abstract class SwipeCallbackHelper(
    private val icon: Drawable,
    backgroundColor: Int,
    swipeDirs: Int
) : ItemTouchHelper.SimpleCallback(0, swipeDirs) {
    private val background = ColorDrawable(backgroundColor)

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val view = viewHolder.itemView
        // One margin serves both axes, so the icon sits as far from the edge as from the top. For
        // example, a 120 px row with a 48 px icon gives a margin of 36.
        val margin = (view.height - icon.intrinsicHeight) / 2
        val top = view.top + margin
        // Positive dX is a swipe to the right, so the strip grows from the left edge. A dX of 0
        // falls into the else branch and gives a strip of zero width.
        if (dX > 0) {
            background.setBounds(view.left, view.top, view.left + dX.toInt(), view.bottom)
            icon.setBounds(view.left + margin, top, view.left + margin + icon.intrinsicWidth, top + icon.intrinsicHeight)
        } else {
            // With dX = -200, the strip covers the last 200 px at the right of the row.
            background.setBounds(view.right + dX.toInt(), view.top, view.right, view.bottom)
            icon.setBounds(view.right - margin - icon.intrinsicWidth, top, view.right - margin, top + icon.intrinsicHeight)
        }
        background.draw(c)
        icon.draw(c)
        // The parent call moves the row by dX after the background is painted, so the row slides
        // over the strip and uncovers it.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
