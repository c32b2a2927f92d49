/*
 * Suspends for one second, logs a warning, then always throws a RuntimeException to its caller.
 */
package br.com.ixvoria.xplorer

import br.com.ixvoria.xplorer.helpers.LoggerHelper
import kotlinx.coroutines.delay

internal suspend fun crashlyticsTestCrash() {
    delay(1000)
    LoggerHelper.warning("Crashlytics Test Crash")
    throw RuntimeException("Crashlytics Test Crash")
}
