@file:JvmName("SettingsActivityKt")

package br.com.ixvoria.xplorer

/**
 * Process-wide flags, set by the settings listeners and read when SettingsActivity finishes.
 */
internal var swipeLeftChanged = false
internal var swipeRightChanged = false
internal var themeChanged = false
internal var languageChanged = false
internal var hiddenChanged = false

internal var appVersion: String = ""
