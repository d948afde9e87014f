/*
 * Edit action that, when invoked inside a DataStore edit, stores the chosen CameraInfo's constant
 * name under CAMERA_INFO_KEY.
 */
package com.torbenor.core

import androidx.datastore.preferences.core.MutablePreferences

import com.torbenor.core.repository.CameraInfo

private class WriteCameraInfoAction(private val selectedCameraInfo: CameraInfo) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[GlobalSettings.CAMERA_INFO_KEY] = selectedCameraInfo.name
    }
}
