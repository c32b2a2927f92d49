/*
 * Holds process-wide state that activities share: the current directory, its file list and the
 * display settings. The settings are read from a custom preferences file. initialize must run
 * before anything reads prefs, because prefs is lateinit. It opens the store, restores the saved
 * directory, clears the file list, then calls loadPreferences. loadPreferences copies each stored
 * setting into a field, falling back to the constants below when a key is missing, and logs a
 * snapshot. SettingsActivity writes the same keys through prefs, so calling loadPreferences again
 * picks up its edits.
 */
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
     * Holds an empty path until initialize restores the saved directory.
     */
    var currentDirectory = FileXplorer("")
    /**
     * Neither initialize nor loadPreferences touches this, so it keeps whatever value was last
     * assigned.
     */
    var currentDirectoryOperation = FileXplorer("")
    var currentListFiles = listOf<FileXplorer>()

    var language: Int = LANGUAGE_SYSTEM
    var orderBy: Int = ORDERBY_NAME_ASC
    var showHidden: Boolean = false
    var swipeLeft: Int = SWIPE_NONE
    var swipeRight: Int = SWIPE_NONE
    var theme: Int = THEME_LIGHT

    /**
     * Reading this before initialize throws UninitializedPropertyAccessException.
     */
    lateinit var prefs: SharedPreferences

    fun initialize(context: Context) {
        prefs = PreferenceHelper.customPrefs(context, PREFS_NAME)
        // A missing key yields the empty default, so the directory starts as an empty path.
        currentDirectory = FileXplorer(prefs.getString(PREFS_CURRENT_DIRECTORY, "")!!)
        // Drops any list left from before, so callers must rebuild it for the restored directory.
        currentListFiles = listOf()

        loadPreferences()
    }

    fun loadPreferences() {
        // Every setting except showHidden is stored as an Int code from the constants below.
        language = prefs.getInt(PREFS_LANGUAGE, LANGUAGE_SYSTEM)
        orderBy = prefs.getInt(PREFS_ORDER_BY, ORDERBY_NAME_ASC)
        showHidden = prefs.getBoolean(PREFS_SHOW_HIDDEN, false)
        swipeLeft = prefs.getInt(PREFS_SWIPE_LEFT, SWIPE_NONE)
        swipeRight = prefs.getInt(PREFS_SWIPE_RIGHT, SWIPE_NONE)
        theme = prefs.getInt(PREFS_THEME, THEME_LIGHT)

        log()
    }

    /**
     * Builds one newline-separated dump of the state and emits it as a single debug log entry.
     */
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

/**
 * Theme codes stored under PREFS_THEME.
 */
const val THEME_LIGHT = 1
const val THEME_DARK = 2

/**
 * Language codes; 0 keeps the system language and the others pick a fixed locale.
 */
const val LANGUAGE_SYSTEM = 0
const val LANGUAGE_EN_US = 1
const val LANGUAGE_PT_BR = 2
const val LANGUAGE_PT_PT = 3
const val LANGUAGE_RU_RU = 4
const val LANGUAGE_FR_FR = 5

/**
 * Actions a swipe can trigger, stored per side under PREFS_SWIPE_LEFT and PREFS_SWIPE_RIGHT.
 */
const val SWIPE_NONE = 0
const val SWIPE_SELECT = 1
const val SWIPE_PROPERTIES = 2
const val SWIPE_DELETE = 3

/**
 * Sort codes come in pairs, with even values ascending and odd values descending, for example 4
 * and 5 for size.
 */
const val ORDERBY_NAME_ASC = 0
const val ORDERBY_NAME_DESC = 1
const val ORDERBY_DATE_ASC = 2
const val ORDERBY_DATE_DESC = 3
const val ORDERBY_SIZE_ASC = 4
const val ORDERBY_SIZE_DESC = 5
const val ORDERBY_TYPE_ASC = 6
const val ORDERBY_TYPE_DESC = 7

const val PERFERENCES_ACTIVITY = 500

/**
 * Name of the preferences file, followed by the keys shared by Objects and SettingsActivity.
 */
const val PREFS_NAME = "PREFS_CUSTOM"
const val PREFS_CURRENT_DIRECTORY = "CURRENT_DIRECTORY"
const val PREFS_LANGUAGE = "LANGUAGE"
const val PREFS_THEME = "THEME"
const val PREFS_ORDER_BY = "ORDER_BY"
const val PREFS_SHOW_HIDDEN = "SHOW_HIDDEN"
const val PREFS_SWIPE_LEFT = "SWIPE_LEFT"
const val PREFS_SWIPE_RIGHT = "SWIPE_RIGHT"
