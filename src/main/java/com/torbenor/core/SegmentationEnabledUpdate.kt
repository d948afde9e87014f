/*
 * Stores the given segmentation flag under the key that SegmentationEnabledFlow reads, replacing
 * any earlier value.
 */
package com.torbenor.core

import androidx.datastore.preferences.core.MutablePreferences

class SegmentationEnabledUpdate(private val enabled: Boolean) {
    operator suspend fun invoke(preferences: MutablePreferences) {
        preferences[GlobalSettings.SEGMENTATION_ENABLED_KEY] = enabled
    }
}
