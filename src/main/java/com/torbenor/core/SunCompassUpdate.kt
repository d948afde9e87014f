/*
 * Stores whether the sun compass should be shown, replacing any previously stored value.
 */
package com.torbenor.core

import androidx.datastore.preferences.core.MutablePreferences

class SunCompassUpdate(private val show: Boolean) {
    operator suspend fun invoke(preferences: MutablePreferences) {
        preferences[GlobalSettings.SHOW_SUN_COMPASS] = show
    }
}
