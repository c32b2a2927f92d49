/*
 * Exposes a MainActivity's mFirebaseAnalytics field as a mutable property reference, reading and
 * writing it on the bound receiver.
 */
package br.com.ixvoria.xplorer

import com.google.firebase.analytics.FirebaseAnalytics
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class FirebaseAnalyticsProperty(activity: MainActivity) : MutablePropertyReference0Impl(activity, MainActivity::class.java, "mFirebaseAnalytics", "getMFirebaseAnalytics()Lcom/google/firebase/analytics/FirebaseAnalytics;", 0) {
    /**
     * The value is cast with as, so null or any other type throws before the field changes.
     */
    override fun set(value: Any?) {
        (receiver as MainActivity).mFirebaseAnalytics = value as FirebaseAnalytics
    }

    override fun get(): Any? {
        return (receiver as MainActivity).mFirebaseAnalytics
    }
}
