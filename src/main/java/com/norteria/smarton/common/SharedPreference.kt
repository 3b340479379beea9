package com.norteria.smarton.common

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's preference store over the "tg" file. MainApplication calls with() once, so the
 * no-argument constructor can be used anywhere after that.
 */
class SharedPreference(context: Context? = null) {

    /**
     * A context passed here wins; otherwise the one from with() is used, and using it before
     * with() throws.
     */
    private val prefs: SharedPreferences = (context?.applicationContext ?: appContext)
        .getSharedPreferences(SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE)

    /**
     * apply() writes in the background, but a read right after already sees the new value.
     */
    fun put(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun put(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun put(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    /**
     * get() copies the stored set into a new HashSet, so callers never modify the stored one.
     */
    fun put(key: String, value: Set<String>) = prefs.edit().putStringSet(key, value).apply()

    /**
     * Returns the stored value in the type of the default, or the default when nothing is stored.
     */
    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: String, default: T): T = when (default) {
        is String -> prefs.getString(key, default)
        is Boolean -> prefs.getBoolean(key, default)
        is Int -> prefs.getInt(key, default)
        is HashSet<*> -> HashSet(prefs.getStringSet(key, default as Set<String>)!!)
        else -> default
    } as T

    companion object {
        private lateinit var appContext: Context

        fun with(context: Context) {
            // Only the application context is kept, so no activity is held for the process
            // lifetime.
            appContext = context.applicationContext ?: context
        }
    }
}
