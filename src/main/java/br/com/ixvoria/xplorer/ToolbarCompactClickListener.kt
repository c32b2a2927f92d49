/*
 * Each click runs activity.compactItem in a new coroutine on the IO dispatcher, so the click
 * returns without waiting.
 */
package br.com.ixvoria.xplorer

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ToolbarCompactClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        CoroutineScope(Dispatchers.IO).launch { activity.compactItem() }
    }
}
