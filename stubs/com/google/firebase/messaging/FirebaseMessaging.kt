// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): Firebase can't run
// here. It issues one push token per install, generated once and kept in the app's own storage,
// through the real Task API of play-services-tasks.
package com.google.firebase.messaging

import android.app.ActivityThread
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

    val token: Task<String>
        get() {
            val store = ActivityThread.currentApplication()
                .getSharedPreferences("firebase_messaging_standin", Context.MODE_PRIVATE)
            val token = store.getString("token", null)
                ?: UUID.randomUUID().toString().also { store.edit().putString("token", it).apply() }
            return Tasks.forResult(token)
        }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
