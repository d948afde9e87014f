/*
 * Turns the remote controller's connection key into a StateFlow that holds a Remote while
 * connected and null otherwise. Each true value waits for authentication and then builds a Remote
 * with the scope that mapWithCoroutineScope hands over, while false maps to null. Collection
 * starts eagerly in masterScope, with null as the first value.
 */
package com.torbenor.djidrivers

import com.torbenor.droneinterface.Observable
import com.torbenor.droneinterface.iRemote
import com.torbenor.libutils.e
import com.torbenor.libutils.i
import com.torbenor.libutils.logger
import com.torbenor.libutils.mapWithCoroutineScope

import dji.sdk.keyvalue.key.DJIKey
import dji.sdk.keyvalue.key.KeyTools
import dji.sdk.keyvalue.key.RemoteControllerKey

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.flow.stateIn

internal class RemoteObservable(private val masterScope: CoroutineScope) : Observable<iRemote> {
    private val connectionKey: DJIKey<Boolean> = KeyTools.createKey(RemoteControllerKey.KeyConnection)

    private val connection: Flow<Boolean> = keyFlow(connectionKey)

    override val flow: StateFlow<Remote?> = connection
        .mapWithCoroutineScope(masterScope) { scope, isConnected ->
            if (!isConnected) null
            else {
                DJIDroneManager.waitForAuthentication()
                logger.i("Instantiating Remote")
                Remote.new(scope)
            }
        }
        .retry(10) {
            // A DJIDriverError restarts the upstream after a one-second pause, at most ten times;
            // any other error is not retried.
            if (it is DJIDriverError) {
                delay(1000)
                logger.e("Couldn't instanciate remote, retrying. $it")
                true
            } else {
                false
            }
        }
        .stateIn(masterScope, SharingStarted.Eagerly, null)

    override suspend fun get(): Remote? = flow.value
}
