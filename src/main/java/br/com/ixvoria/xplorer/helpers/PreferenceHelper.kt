/*
 * Opens a SharedPreferences file by name in private mode, visible only to this app.
 */
package br.com.ixvoria.xplorer.helpers

import android.content.Context
import android.content.SharedPreferences

object PreferenceHelper {
    fun customPrefs(context: Context, name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)
}
