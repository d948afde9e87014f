/*
 * Builds a preferences edit that stores the given date as epoch milliseconds under one key.
 */
package com.torbenor.core

import androidx.datastore.preferences.core.MutablePreferences

import java.util.Date

internal fun lastSynchronisationEdit(date: Date): suspend (MutablePreferences) -> Unit = { preferences ->
    preferences[GlobalSettings.LAST_SYNCHRONISATION_KEY] = date.time
}
