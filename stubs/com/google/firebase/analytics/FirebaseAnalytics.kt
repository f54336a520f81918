// Stand-in for Firebase Analytics: keeps only the collection switch, one instance per process.
package com.google.firebase.analytics

import android.content.Context

class FirebaseAnalytics private constructor() {
    private var enabled = true

    /** Kept so a test can read it; starts true. */
    val isAnalyticsCollectionEnabled: Boolean get() = enabled

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
