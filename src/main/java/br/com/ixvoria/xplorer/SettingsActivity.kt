/*
 * Shows the settings screen and reports back to its caller what changed. Each preference's change
 * listener copies the new value as an Int or Boolean into Objects.prefs. It also records, in
 * top-level flags, whether the value differs from the one shown when the screen opened. Leaving
 * through the up arrow or back calls finishWithIntent. That method returns RESULT_OK with
 * "languageChanged" and "restart" extras, then clears the flags. The caller can then reload
 * Objects settings or restart.
 */
package br.com.ixvoria.xplorer

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem

import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat

import br.com.ixvoria.xplorer.helpers.LoggerHelper

import java.util.Locale

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LoggerHelper.debug("SettingsActivity onCreate")

        setContentView(R.layout.settings_activity)
        // commit() only schedules the transaction, so the fragment builds its preferences after
        // appVersion is assigned below.
        supportFragmentManager.beginTransaction().replace(R.id.settings, SettingsFragment()).commit()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.settings)

        // Stored in a top-level property because the nested fragment has no reference to this
        // activity.
        appVersion = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).versionName
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(
            savedInstanceState: Bundle?,
            rootKey: String?
        ) {
            LoggerHelper.debug("SettingsActivity onCreatePreferences")

            setPreferencesFromResource(R.xml.root_preferences, rootKey)

            // init values
            val edittextVersion: EditTextPreference? = findPreference("VERSION")
            // Fills the version string resource with the app's versionName.
            edittextVersion?.summary = getString(R.string.version, appVersion)

            val swipeLeft: ListPreference? = findPreference("SWIPE_LEFT")
            val swipeRight: ListPreference? = findPreference("SWIPE_RIGHT")
            val theme: ListPreference? = findPreference("THEME")
            val language: ListPreference? = findPreference("LANGUAGE")
            val showHidden: SwitchPreferenceCompat? = findPreference("SHOW_HIDDEN")
            val orderBy: ListPreference? = findPreference("ORDER_BY")

            language?.setDefaultValue(LANGUAGE_SYSTEM)
            theme?.setDefaultValue(THEME_LIGHT)
            showHidden?.setDefaultValue(false)
            orderBy?.setDefaultValue(ORDERBY_NAME_ASC)
            swipeLeft?.setDefaultValue(SWIPE_NONE)
            swipeRight?.setDefaultValue(SWIPE_NONE)

            // Captured once when the screen is built, so each flag compares against the opening
            // value. For example, changing theme from "1" to "2" sets the flag true, and switching
            // back to "1" sets it false again.
            val swipeLeftStart = swipeLeft?.value
            val swipeRightStart = swipeRight?.value
            val themeStart = theme?.value
            val languageStart = language?.value
            val hiddenStart = showHidden?.isChecked
            val orderByStart = orderBy?.value

            swipeLeft?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    swipeLeftChanged = swipeLeftStart != newValue
                    LoggerHelper.debug("SettingsActivity -> SwitchLeftChanged: $swipeLeftStart to $newValue")
                    // Copies the choice into the store Objects.loadPreferences reads. List values
                    // must be numeric strings, or toInt throws. Returning true lets the preference
                    // keep the new value.
                    Objects.prefs.edit().putInt(PREFS_SWIPE_LEFT, (newValue as String).toInt()).apply()
                    true
                }

            swipeRight?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    swipeRightChanged = swipeRightStart != newValue
                    LoggerHelper.debug("SettingsActivity -> SwitchRightChanged: $swipeRightStart to $newValue")
                    Objects.prefs.edit().putInt(PREFS_SWIPE_RIGHT, (newValue as String).toInt()).apply()
                    true
                }

            theme?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    themeChanged = themeStart != newValue
                    LoggerHelper.debug("SettingsActivity -> SwitchThemeChanged: $themeStart to $newValue")
                    Objects.prefs.edit().putInt(PREFS_THEME, (newValue as String).toInt()).apply()
                    true
                }

            language?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    languageChanged = languageStart?.uppercase(Locale.getDefault()) != newValue.toString().uppercase(Locale.getDefault())
                    LoggerHelper.debug("SettingsActivity -> ListLanguageChanged: $languageStart to $newValue")
                    Objects.prefs.edit().putInt(PREFS_LANGUAGE, (newValue as String).toInt()).apply()
                    true
                }

            showHidden?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    hiddenChanged = hiddenStart != newValue
                    LoggerHelper.debug("SettingsActivity -> swipeHiddenChanged: $hiddenStart to $newValue")
                    // The switch delivers a Boolean, so it is stored without conversion.
                    Objects.prefs.edit().putBoolean(PREFS_SHOW_HIDDEN, newValue as Boolean).apply()
                    true
                }

            // The sort order sets no flag, so changing it alone does not ask the caller to
            // restart.
            orderBy?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    LoggerHelper.debug("SettingsActivity -> listOrderByChanged: $orderByStart to $newValue")
                    Objects.prefs.edit().putInt(PREFS_ORDER_BY, (newValue as String).toInt()).apply()
                    true
                }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow finishes the same way as back, so both paths return the result.
            android.R.id.home -> {
                finishWithIntent()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Skips the default back handling so the caller always receives the result intent.
     */
    override fun onBackPressed() {
        LoggerHelper.debug("SettingsActivity -> onBackPressed")
        finishWithIntent()
    }

    private fun finishWithIntent() {
        val intent = Intent()
        // restartRequired() clears languageChanged, so read it first
        intent.putExtra("languageChanged", languageChanged)
        intent.putExtra("restart", restartRequired())
        setResult(Activity.RESULT_OK, intent)

        // These flags are top-level and outlive the activity, so they are reset here so the next
        // visit starts clean.
        swipeLeftChanged = false
        swipeRightChanged = false
        themeChanged = false
        finish()
    }

    /**
     * True if any of the four flags is set. For example, a change to only swipeLeft still returns
     * true. It also resets languageChanged as a side effect.
     */
    private fun restartRequired(): Boolean {
        val value = swipeLeftChanged || swipeRightChanged || themeChanged || languageChanged
        LoggerHelper.debug("SettingsActivity -> restartRequired: $value (swipeLeftChanged: $swipeLeftChanged swipeRightChanged: $swipeRightChanged swipeThemeChanged: $themeChanged languageChanged: $languageChanged)")

        languageChanged = false

        return value
    }
}

/**
 * Top-level flags shared by the fragment's listeners and the activity; they live as long as the
 * process.
 */
internal var swipeLeftChanged = false
internal var swipeRightChanged = false
internal var themeChanged = false
internal var languageChanged = false
internal var hiddenChanged = false

/**
 * Empty until SettingsActivity.onCreate reads the package's versionName.
 */
internal var appVersion: String = ""
