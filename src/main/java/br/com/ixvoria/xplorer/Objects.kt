package br.com.ixvoria.xplorer

import android.content.Context
import android.content.SharedPreferences

import br.com.ixvoria.xplorer.extensions.FileXplorer
import br.com.ixvoria.xplorer.helpers.LoggerHelper
import br.com.ixvoria.xplorer.helpers.PreferenceHelper

/**
 * Utility to share objects between activities
 */
object Objects {
    /**
     * Empty path until initialize() reads the saved directory.
     */
    var currentDirectory = FileXplorer("")
    var currentDirectoryOperation = FileXplorer("")
    var currentListFiles = listOf<FileXplorer>()

    var language: Int = 0
    var orderBy: Int = 0
    var showHidden: Boolean = false
    var swipeLeft: Int = 0
    var swipeRight: Int = 0
    var theme: Int = 1

    /**
     * Assigned in initialize(). Any use before that, including loadPreferences(), throws
     * UninitializedPropertyAccessException.
     */
    lateinit var prefs: SharedPreferences

    fun initialize(context: Context) {
        prefs = PreferenceHelper.customPrefs(context, PREFS_NAME)
        // An absent key yields the empty default, so the directory starts as an empty path.
        currentDirectory = FileXplorer(prefs.getString(PREFS_CURRENT_DIRECTORY, "")!!)
        currentListFiles = listOf()

        // Runs after currentDirectory is set, so the log shows the restored directory.
        loadPreferences()
    }

    fun loadPreferences() {
        // These defaults are the same constants the settings screen sets as its defaults.
        language = prefs.getInt(PREFS_LANGUAGE, LANGUAGE_SYSTEM)
        orderBy = prefs.getInt(PREFS_ORDER_BY, ORDERBY_NAME_ASC)
        showHidden = prefs.getBoolean(PREFS_SHOW_HIDDEN, false)
        swipeLeft = prefs.getInt(PREFS_SWIPE_LEFT, SWIPE_NONE)
        swipeRight = prefs.getInt(PREFS_SWIPE_RIGHT, SWIPE_NONE)
        theme = prefs.getInt(PREFS_THEME, THEME_LIGHT)

        log()
    }

    private fun log() {
        var value = ""
        value += "\ncurrentDirectory ${currentDirectory.path}"
        value += "\ncurrentDirectoryOperation ${currentDirectoryOperation.path}"
        value += "\nlanguage $language"
        value += "\norderBy $orderBy"
        value += "\nshowHidden $showHidden"
        value += "\nswipeLeft $swipeLeft"
        value += "\nswipeRight $swipeRight"
        value += "\ntheme $theme"

        LoggerHelper.debug("Objects value $value")
    }
}
