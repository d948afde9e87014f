/*
 * Copies each field of a network RTK settings object into its matching preference key, mirroring
 * the keys that RtkSettingsFlow reads back.
 */
package com.torbenor.core

import androidx.datastore.preferences.core.MutablePreferences
import com.torbenor.droneinterface.NetworkManager

class RtkSettingsUpdate(private val settings: NetworkManager.NetworkRtkSettings) {
    operator suspend fun invoke(preferences: MutablePreferences) {
        preferences[GlobalSettings.SERVER_ADDRESS_KEY] =
            settings.address
        preferences[GlobalSettings.PORT_KEY] =
            settings.port
        preferences[GlobalSettings.USERNAME_KEY] =
            settings.username
        preferences[GlobalSettings.PASSWORD_KEY] =
            settings.password
        // The mount field goes under the mount-point key. All five keys must be written for
        // RtkSettingsFlow to emit settings rather than null.
        preferences[GlobalSettings.MOUNT_POINT_KEY] =
            settings.mount
    }
}
