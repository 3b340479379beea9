// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): Firebase can't run
// here (no Firebase project, no Play services, no network). It only keeps the collection flag.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {

    var isCrashlyticsCollectionEnabled = true
        private set

    /**
     * Kept only in memory here, unlike Crashlytics, which persists it across runs.
     */
    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        isCrashlyticsCollectionEnabled = enabled
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
