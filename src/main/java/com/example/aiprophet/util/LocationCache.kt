/*
 * Keeps one location string in private SharedPreferences with its write time, and returns it only
 * while it is at most 24 hours old.
 */
package com.example.aiprophet.util

import android.content.Context
import android.content.SharedPreferences

object LocationCache {
    private const val PREF_NAME = "location_cache"
    private const val KEY_LOCATION = "cached_location"
    private const val KEY_CACHE_TIME = "cache_time"
    /**
     * 24*60*60*1000 = 86,400,000 ms.
     */
    private const val CACHE_DURATION = 24 * 60 * 60 * 1000L // 24小时的毫秒数

    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    fun saveLocation(context: Context, location: String) {
        getPreferences(context).edit().apply {
            putString(KEY_LOCATION, location)
            putLong(KEY_CACHE_TIME, System.currentTimeMillis())
            apply()
        }
    }

    fun getCachedLocation(context: Context): String? {
        val prefs = getPreferences(context)
        // Before any save the time reads as 0, so the age is the whole epoch time and the result
        // is null.
        val cacheTime = prefs.getLong(KEY_CACHE_TIME, 0)
        val currentTime = System.currentTimeMillis()
        
        // The bound is inclusive: a location saved at T is still returned at T+86,400,000 and is
        // null one millisecond later. Expired data stays stored, only hidden.
        return if (currentTime - cacheTime <= CACHE_DURATION) {
            prefs.getString(KEY_LOCATION, null)
        } else {
            null
        }
    }

    fun clearCache(context: Context) {
        getPreferences(context).edit().clear().apply()
    }
}
