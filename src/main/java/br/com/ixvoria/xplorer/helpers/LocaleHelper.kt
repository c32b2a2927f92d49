/*
 * Applies a locale both as the JVM default and to a Context's resource configuration. On API 24+
 * it returns a new configuration context and leaves the given context's resources untouched. Older
 * versions update the given resources in place. setNewLocale discards the returned context, so on
 * API 24+ only the default-locale change reaches callers.
 */
package br.com.ixvoria.xplorer.helpers

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

object LocaleHelper {
    fun setLocale(context: Context, locale: Locale): Context {
        return updateResources(context, locale)
    }

    fun setNewLocale(context: Context, locale: Locale) {
        updateResources(context, locale)
    }

    fun updateResources(context: Context, locale: Locale): Context {
        LoggerHelper.debug("LocaleHelper.updateResources locale ${locale.language} - ${locale.country}")
        Locale.setDefault(locale)

        val resources = context.resources
        val configuration = resources.configuration
        // Works on a copy so the resources' current Configuration object is not mutated directly.
        val newConfiguration = Configuration(configuration)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            newConfiguration.setLocale(locale)
            return context.createConfigurationContext(newConfiguration)
        } else {
            @Suppress("DEPRECATION") newConfiguration.locale = locale

            @Suppress("DEPRECATION") context.resources.updateConfiguration(
                newConfiguration,
                resources.displayMetrics
            )
        }

        return context
    }
}
