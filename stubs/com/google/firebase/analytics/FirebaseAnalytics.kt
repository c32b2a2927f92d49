// Stand-in for Firebase Analytics, which can't be had here: it writes what it gets to the log.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    object Event {
        const val SELECT_CONTENT = "select_content"
    }

    fun setUserProperty(name: String, value: String?) {
        Log.i(TAG, "userProperty $name = $value")
    }

    fun setUserId(id: String?) {
        Log.i(TAG, "userId $id")
    }

    fun logEvent(name: String, params: Bundle?) {
        Log.i(TAG, "event $name $params")
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
