// Stand-in for Firebase Crashlytics, which can't be had here: logs and exceptions go to the log, and
// an uncaught exception leaves a marker file, so that didCrashOnPreviousExecution() on the next start
// is true once.
package com.google.firebase.crashlytics

import android.util.Log
import java.io.File

class FirebaseCrashlytics private constructor() {

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun recordException(throwable: Throwable) {
        Log.w(TAG, "recordException", throwable)
    }

    fun didCrashOnPreviousExecution(): Boolean = crashMarker.delete()

    companion object {
        private const val TAG = "FirebaseCrashlytics"

        // On Android java.io.tmpdir is the app's cache folder, which outlives the process.
        private val crashMarker = File(System.getProperty("java.io.tmpdir"), "crashlytics_crash_marker")

        private val crashlytics by lazy {
            val previous = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
                Log.e(TAG, "uncaught exception in ${thread.name}", throwable)
                crashMarker.createNewFile()
                previous?.uncaughtException(thread, throwable)
            }
            FirebaseCrashlytics()
        }

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = crashlytics
    }
}
