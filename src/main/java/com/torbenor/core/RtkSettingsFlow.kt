/*
 * Turns a stream of stored preferences into a stream of network RTK settings, emitting one value
 * for each preferences snapshot. The five connection values are read through nested lets, so a
 * settings object is built only when every key is present, and null is emitted otherwise. It reads
 * the same keys that RtkSettingsUpdate writes.
 */
package com.torbenor.core

import androidx.datastore.preferences.core.Preferences
import com.torbenor.droneinterface.NetworkManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RtkSettingsFlow(private val flow: Flow<Preferences>) :
    Flow<NetworkManager.NetworkRtkSettings?> {
    override suspend fun collect(collector: FlowCollector<NetworkManager.NetworkRtkSettings?>) {
        // Every upstream snapshot produces exactly one emission, nulls included. For example, a
        // snapshot holding address, port, username and password but no mount point emits null.
        flow.collect { preferences ->
            collector.emit(preferences[GlobalSettings.SERVER_ADDRESS_KEY]?.let { address ->
                preferences[GlobalSettings.PORT_KEY]?.let { port ->
                    preferences[GlobalSettings.USERNAME_KEY]?.let { username ->
                        preferences[GlobalSettings.PASSWORD_KEY]?.let { password ->
                            preferences[GlobalSettings.MOUNT_POINT_KEY]?.let { mountPoint ->
                                NetworkManager.NetworkRtkSettings(
                                    address,
                                    port,
                                    username,
                                    password,
                                    mountPoint
                                )
                            }
                        }
                    }
                }
            })
        }
    }
}
