/*
 * Base activity that hands runtime permission results to a single pending callback, applies the
 * saved language before the context is attached, turns a theme setting into an AppCompat night
 * mode, and keeps the shared current directory across activity recreation. checkPermission stores
 * the callback, and onRequestPermissionsResult later calls it with the first result.
 * Objects.currentDirectory is written as a path string in onSaveInstanceState and read back in
 * onRestoreInstanceState only if it still names an existing directory. The remaining lifecycle
 * overrides call super and log.
 */
package br.com.ixvoria.xplorer

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import br.com.ixvoria.xplorer.helpers.LocaleHelper
import br.com.ixvoria.xplorer.helpers.LoggerHelper
import br.com.ixvoria.xplorer.helpers.PreferenceHelper
import br.com.ixvoria.xplorer.helpers.getLocale
import br.com.ixvoria.xplorer.helpers.toFileXplorer
import java.io.File
import java.util.Locale

open class BaseActivity : AppCompatActivity() {

    companion object {
        /**
         * Request code shared by checkPermission and onRequestPermissionsResult; results that
         * carry any other code are ignored.
         */
        private const val permissionHandler = 100
    }

    /**
     * Holds at most one pending callback, so if two requests overlap, only the callback from the
     * later checkPermission call is answered.
     */
    private var actionOnPermission: ((Boolean) -> Unit)? = null

    fun checkPermission(activity: Activity, permission: String, callback: (Boolean) -> Unit) {
        // Cleared first so that a permission already granted leaves no stale callback for a later
        // result to call.
        actionOnPermission = null
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            LoggerHelper.info("BaseActivity.checkPermission: $permission OK")
            callback(true)
        } else {
            LoggerHelper.info("BaseActivity.checkPermission: $permission REQUEST")
            actionOnPermission = callback
            ActivityCompat.requestPermissions(activity, arrayOf(permission), permissionHandler)
        }
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults, as when the request is interrupted, calls nothing and leaves the
        // callback stored.
        if (requestCode == permissionHandler && grantResults.isNotEmpty()) {
            // Only the first entry is read because checkPermission always requests exactly one
            // permission.
            val permissionGranted = (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            LoggerHelper.info("BaseActivity.onRequestPermissionsResult: Permission ${permissions[0]} - granted = $permissionGranted")
            // The callback is not cleared afterwards and stays stored until the next
            // checkPermission call.
            actionOnPermission?.let { it(permissionGranted) }
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // The saved language is wrapped into the context before super attaches it, so resources
        // resolve in that locale from the first screen on. A null context throws here.
        val language = PreferenceHelper.customPrefs(newBase!!, PREFS_NAME).getInt(PREFS_LANGUAGE, LANGUAGE_SYSTEM)
        super.attachBaseContext(LocaleHelper.setLocale(newBase, getLocale(language)))
        LoggerHelper.debug("BaseActivity.attachBaseContext ${Locale.getDefault()}")
    }

    fun setLanguage(locale: Locale) {
        LoggerHelper.debug("BaseActivity.setLanguage Locale ${locale.language} ${locale.country}")
        LocaleHelper.setNewLocale(this, locale)
    }

    fun setThemeNightMode(themeMode: Int) {
        // THEME_LIGHT forces light, THEME_DARK forces dark, and any other value means no preference.
        var mode = when (themeMode) {
            THEME_LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
            THEME_DARK -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_UNSPECIFIED
        }

        // On Android 10 (Q) and later, "no preference" follows the system setting. Below Q the
        // current default is kept, so on API 28 a value of 5 becomes MODE_NIGHT_UNSPECIFIED and
        // then getDefaultNightMode().
        if (mode == AppCompatDelegate.MODE_NIGHT_UNSPECIFIED
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }

        if (mode == AppCompatDelegate.MODE_NIGHT_UNSPECIFIED) {
            mode = AppCompatDelegate.getDefaultNightMode()
        }

        AppCompatDelegate.setDefaultNightMode(mode)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        LoggerHelper.warning("BaseActivity.onLowMemory")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        LoggerHelper.info("BaseActivity.onSaveInstanceState - currentDirectory: ${Objects.currentDirectory.path}")
        // The "CURRENT_DIRECTORY" key must match the key read in onRestoreInstanceState. The value
        // is put before super saves the rest of the state.
        outState.putString("CURRENT_DIRECTORY", Objects.currentDirectory.path)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val path = savedInstanceState.getString("CURRENT_DIRECTORY")
        LoggerHelper.info("BaseActivity.onRestoreInstanceState - currentDirectory: $path")
        if (!path.isNullOrEmpty()) {
            val directory = File(path)
            // If the path was deleted or replaced by a file between save and restore, the current
            // directory is left unchanged.
            if (directory.exists() && directory.isDirectory) {
                Objects.currentDirectory = directory.toFileXplorer()
            }
        }
    }

    /**
     * This and the lifecycle overrides below only call super and log the event name.
     */
    override fun onRestart() {
        super.onRestart()
        LoggerHelper.info("onRestart")
    }

    override fun onDestroy() {
        super.onDestroy()
        LoggerHelper.info("onDestroy")
    }

    override fun onPause() {
        super.onPause()
        LoggerHelper.info("onPause")
    }

    override fun onResume() {
        super.onResume()
        LoggerHelper.info("onResume")
    }

    override fun onStart() {
        super.onStart()
        LoggerHelper.info("onStart")
    }

    override fun onStop() {
        super.onStop()
        LoggerHelper.info("onStop")
    }

}
