/*
 * Sends each message to logcat under the shared TAG with the current thread name appended, and
 * mirrors it into the Crashlytics log with a level prefix but no thread name. error records the
 * Throwable as a non-fatal exception instead of adding a log line. TAG and disableThreadInfo are
 * global settings read on every call.
 */
package br.com.ixvoria.xplorer.helpers

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

object LoggerHelper {
    /**
     * Resolved when the object is first used, so Firebase must be initialized before the first log
     * call.
     */
    private val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
    var TAG = "LoggerHelper"

    /*
        When true, log messages omit the name of the current thread.
     */
    var disableThreadInfo = false

    fun debug(message: String) {
        Log.d(TAG, "$message ${getThreadInfo()}")
        firebaseCrashlytics.log("D/$TAG $message")
    }

    fun error(message: String, tr: Throwable) {
        Log.e(TAG, "$message ${getThreadInfo()}", tr)
        firebaseCrashlytics.recordException(tr)
    }

    fun info(message: String) {
        Log.i(TAG, "$message ${getThreadInfo()}")
        firebaseCrashlytics.log("I/$TAG $message")
    }

    fun warning(message: String) {
        Log.w(TAG, "$message ${getThreadInfo()}")
        firebaseCrashlytics.log("W/$TAG $message")
    }

    fun custom(message: String) {
        Log.i(TAG, "CUSTOM_LOG => $message ${getThreadInfo()}")
        firebaseCrashlytics.log("CUSTOM_LOG => $message")
    }

    private fun getThreadInfo(): String {
        if (disableThreadInfo) {
            return ""
        }

        val thread = Thread.currentThread()
        return " - thread ${thread.name}"
    }
}
