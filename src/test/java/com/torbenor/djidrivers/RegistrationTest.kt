/*
 * Checks that DJIDroneManager.setup alone leaves the SDK unregistered, and that reading a key then
 * fails with HardwareError. runCatching catches the throw from getValueAsync so its type can be
 * checked.
 */
package com.torbenor.djidrivers

import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.KeyTools
import dji.v5.manager.KeyManager
import dji.v5.manager.SDKManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RegistrationTest {
    @Test
    fun registrationIsRefusedWithoutAKey() = runBlocking {
        DJIDroneManager.setup(RuntimeEnvironment.getApplication())
        assertFalse(SDKManager.getInstance().isRegistered)
        val read = runCatching {
            KeyManager.getInstance().getValueAsync(KeyTools.createKey(FlightControllerKey.KeyConnection))
        }
        assertTrue(read.exceptionOrNull() is HardwareError)
    }
}
