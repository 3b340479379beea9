package com.norteria.smarton.common.service

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.norteria.smarton.common.FIREBASE_TOKEN
import com.norteria.smarton.common.SharedPreference

class FirebaseService {

    /**
     * Stores the push token under firebase_token, which the push registration sends as reg_id.
     */
    fun getFirebaseInstanceId(context: Context) {
        // The token arrives asynchronously; a failed request leaves the stored token as it was.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                SharedPreference(context).put(FIREBASE_TOKEN, task.result)
            }
        }
    }
}
