package br.com.ixvoria.xplorer.helpers

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Toasts are called from the main thread and from IO/Default coroutines alike, so they are shown
 * on the main thread: at once when already there, posted otherwise.
 */
object NotificationHelper {
    fun toastShort(context: Context, message: String) = toast(context, message, Toast.LENGTH_SHORT)

    fun toastShort(context: Context, resId: Int) = toastShort(context, context.getString(resId))

    fun toastLong(context: Context, message: String) = toast(context, message, Toast.LENGTH_LONG)

    fun toastLong(context: Context, resId: Int) = toastLong(context, context.getString(resId))

    private fun toast(context: Context, message: String, duration: Int) {
        CoroutineScope(Dispatchers.Main.immediate).launch {
            Toast.makeText(context, message, duration).show()
        }
    }
}
