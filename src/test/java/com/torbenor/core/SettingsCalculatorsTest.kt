/*
 * Checks that GlobalSettings keeps what its write, update and toggle methods store and gives it
 * back through its flows and getters. It also checks that the extended-settings state follows the
 * e-mail domain of the user cached from AppDatabase. That lookup finishes later on the main
 * looper, so the private helper idles the looper until the state is set. A second test checks that
 * CalculatorProvider offers 20 distinct calculators and finds one by id. It throws for an unknown
 * id, and each calculator's illustration path opens as a non-empty asset.
 */
package com.torbenor.core

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.torbenor.core.database.AppDatabase
import com.torbenor.core.database.MissionQuality
import com.torbenor.core.database.UserEntity
import com.torbenor.core.repository.CameraInfo
import com.torbenor.droneinterface.NetworkManager
import com.torbenor.droneinterface.StationManager
import java.util.Date
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsCalculatorsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun settingsAreWrittenAndReadBack() = runBlocking {
        val settings = GlobalSettings.get(app)
        // Before any write, mission quality reads as the first enum constant and no network RTK
        // settings are held, so each read below can only pass if its write took effect.
        assertEquals(MissionQuality.values().first(), settings.missionQualityFlow().first())
        assertNull(settings.networkRtkSettings.value)

        settings.writeMaxFlightSpeed(2.5)
        settings.writeMissionQuality(MissionQuality.HIGH_QUALITY)
        settings.writeCameraInfo(CameraInfo.P1_50)
        settings.setLastSynchronisation(Date(123456789L))
        val rtk = NetworkManager.NetworkRtkSettings("rtk.local", 2101, "pilot", "secret", "MOUNT")
        settings.updateRtkSettings(rtk)
        settings.updateRtkMobileStation(StationManager.Station(3, "Base"))
        settings.toggleSunCompass(true)
        settings.toggleSegmentationEnabled(true)

        // The predicate skips any emission of 1.5, the value treated here as the one before the
        // write, so the assertion waits for the written 2.5 instead of reading the old value.
        assertEquals(2.5, settings.maxFlightSpeed.first { it != 1.5 }, 0.0)
        assertEquals(MissionQuality.HIGH_QUALITY, settings.missionQualityFlow().first())
        assertEquals(CameraInfo.P1_50, settings.cameraInfoFlow().first())
        assertEquals(Date(123456789L), settings.getLastSynchronisation())
        // Both RTK flows started out null, and filterNotNull().first() waits for the stored value
        // instead of reading one that may not be set yet.
        assertEquals(rtk, settings.networkRtkSettings.filterNotNull().first())
        assertEquals(StationManager.Station(3, "Base"), settings.mobileStationRTK.filterNotNull().first())
        assertTrue(settings.showSunCompass.first())
        assertTrue(settings.segmentationEnabled.first())

        // Extended settings follow the cached user's e-mail domain.
        val userDao = AppDatabase.get(app).userDao()
        // The two users differ only in their e-mail domain, so the different states below come
        // from the domain alone; addUser's Long row id is narrowed to Int for cacheUserId.
        val staff = userDao.addUser(UserEntity(0, "pilot@partner.example", "", "", "")).toInt()
        val other = userDao.addUser(UserEntity(0, "pilot@elsewhere.example", "", "", "")).toInt()
        settings.cacheUserId(staff)
        assertEquals(staff, settings.cachedUserId)
        // With the first user cached, the state settles as ExtendedSettings(false): allowed, but
        // switched off.
        assertEquals(GlobalSettings.ExtendedSettingsState.ExtendedSettings(false), settings.extendedSettingsOnceSet(GlobalSettings.ExtendedSettingsState.ExtendedSettings(false)))
        // While allowed, the toggle shows in extendedSettings.value at once, without the looper
        // wait.
        settings.toggleExtendedSettings(true)
        assertEquals(GlobalSettings.ExtendedSettingsState.ExtendedSettings(true), settings.extendedSettings.value)
        settings.cacheUserId(other)
        assertEquals(GlobalSettings.ExtendedSettingsState.NotAllowed, settings.extendedSettingsOnceSet(GlobalSettings.ExtendedSettingsState.NotAllowed))
        // Once the cached user's domain gives NotAllowed, toggling on leaves it NotAllowed, so the
        // toggle cannot get round the domain rule.
        settings.toggleExtendedSettings(true)
        assertEquals(GlobalSettings.ExtendedSettingsState.NotAllowed, settings.extendedSettings.value)
        settings.cacheUserId(null)
        assertNull(settings.cachedUserId)
    }

    /** The user is looked up off the main thread, then the state is set on it: the main looper runs until it is. */
    private fun GlobalSettings.extendedSettingsOnceSet(expected: GlobalSettings.ExtendedSettingsState): GlobalSettings.ExtendedSettingsState {
        // The helper polls up to 100 times, idling the main looper and sleeping 20 ms each round,
        // so it waits roughly 2 s in all. If the expected state never comes, it returns the last
        // state, so the caller's assertEquals fails and shows what was actually set.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (extendedSettings.value == expected) return expected
            Thread.sleep(20)
        }
        return extendedSettings.value
    }

    @Test
    fun calculatorsAreOfferedWithTheirIllustration() {
        val provider = CalculatorProvider.getInstance(app)
        // Counting ids through toSet checks that 20 distinct ids are offered; two calculators
        // sharing an id would lower the count.
        assertEquals(20, provider.calculators.map { it.id }.toSet().size)
        assertEquals("leftBladeTop", provider.get("leftBladeTop").id)
        // An unknown id throws NoSuchElementException rather than giving null.
        assertThrows(NoSuchElementException::class.java) { provider.get("unknown") }
        provider.calculators.forEach { calculator ->
            val path = provider.getGifPath(calculator).removePrefix("file:///android_asset/")
            app.assets.open(path).use { assertTrue(it.read() >= 0) }
        }
    }
}
