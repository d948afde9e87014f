/*
 * Checks model rules without a database: how a campaign's status follows its turbines' statuses,
 * how a server campaign becomes a stored campaign, and which missions are due for upload.
 * closestTurbineFlow is checked against a drone manager whose mocked drone is moved during the
 * test. Turbines are placed at chosen distances due north or south of the drone, so the expected
 * nearest turbine and its distance follow from the metres-per-degree conversion.
 */
package com.torbenor.core

import com.torbenor.core.database.Converters
import com.torbenor.core.database.InspectionKind
import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.MissionQuality
import com.torbenor.core.database.MissionStatus
import com.torbenor.core.database.TurbineEntity
import com.torbenor.core.database.UserEntity
import com.torbenor.core.models.Campaign
import com.torbenor.core.models.CampaignStatus
import com.torbenor.core.models.TurbineStatus
import com.torbenor.core.models.shouldUpload
import com.torbenor.core.repository.CameraInfo
import com.torbenor.core.repository.DroneRepository
import com.torbenor.droneinterface.iDrone
import com.torbenor.droneinterface.iDroneManager
import com.torbenor.droneinterface.iEnvironment
import com.torbenor.droneinterface.iRemote
import com.torbenor.droneinterface.testhelpers.MockedDrone
import com.torbenor.droneinterface.testhelpers.MockedRemote
import com.torbenor.droneinterface.testhelpers.MutableObservable
import com.torbenor.libphysics.Attitude
import com.torbenor.libphysics.GeodesicCoordinates
import com.torbenor.libphysics.Position
import com.torbenor.libphysics.Rotation
import com.torbenor.libphysics.SphereCoordinateSystem
import com.torbenor.libcnsservers.CampaignRepr
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelsTest {
    @Test
    fun campaignStatusFollowsItsTurbines() {
        // The first three TurbineStatus entries are bound in declaration order.
        val (none, started, finished) = TurbineStatus.entries
        // A campaign with no turbines counts as NOT_STARTED.
        assertEquals(CampaignStatus.NOT_STARTED, Campaign.computeStatus(listOf()))
        assertEquals(CampaignStatus.NOT_STARTED, Campaign.computeStatus(listOf(none, none)))
        // Any mix of unstarted and finished turbines, or any started turbine, makes the campaign
        // STARTED; only all finished turbines give FINISHED.
        assertEquals(CampaignStatus.STARTED, Campaign.computeStatus(listOf(none, finished)))
        assertEquals(CampaignStatus.STARTED, Campaign.computeStatus(listOf(started, started)))
        assertEquals(CampaignStatus.FINISHED, Campaign.computeStatus(listOf(finished, finished)))
    }

    @Test
    fun serverCampaignKeepsItsDueDayAndKind() {
        // The default time zone is saved here and restored in finally, so later tests run with the
        // original zone.
        val default = TimeZone.getDefault()
        // East of UTC, a due date read at local midnight would be stored as the day before.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"))
        try {
            val user = UserEntity(4, "pilot@torbenor.example", "a", "c", "r")
            val campaign = Campaign.fromRepr(CampaignRepr("remote-9", "Tower", "mat", "2024-05-01", listOf()), user)
            // Round-trips the due date through Converters, as a stored campaign would be.
            val stored = Converters().let { it.fromTimestamp(it.dateToTimestamp(campaign.dueDate)) }
            val utc = SimpleDateFormat("yyyy-MM-dd").apply { timeZone = TimeZone.getTimeZone("UTC") }
            // Formatting in UTC must still give the server's day, not the day before.
            assertEquals("2024-05-01", utc.format(stored))
            // The new campaign has uid 0 and takes user_id 4 from the user and remoteUid from the
            // representation.
            assertEquals(listOf(0, 4, "remote-9"), listOf(campaign.uid, campaign.user_id, campaign.remoteUid))
            assertEquals(InspectionKind.TOWER, campaign.kind)
        } finally {
            TimeZone.setDefault(default)
        }
        // The kind text "blades" maps to no InspectionKind, so fromRepr throws.
        assertThrows(InspectionKind.UnknowInspectionKind::class.java) {
            Campaign.fromRepr(CampaignRepr("r", "n", "blades", "2024-05-01", listOf()), UserEntity(1, "e", "a", "c", "r"))
        }
    }

    @Test
    fun onlyFlownMissionsNotYetUploadedAreUploaded() {
        fun mission(status: MissionStatus, uploaded: Boolean) = MissionEntity(1, "p", Date(), "3blades", mapOf(), status,
            "A", "B", "C", CameraInfo.H30T, MissionQuality.HIGH_QUALITY, 1, uploaded)
        // MissionStatus entries are mapped in declaration order; among missions not yet uploaded,
        // only the first entry is excluded.
        assertEquals(listOf(false, true, true, true),
            MissionStatus.entries.map { shouldUpload(mission(it, false)) })
        // Once a mission is uploaded, it is excluded even when FINISHED.
        assertEquals(false, mission(MissionStatus.FINISHED, true).shouldUpload())
    }

    @Test
    fun closestTurbineToTheDroneIsTheNearestWithin150Metres() = runBlocking {
        val drone = MockedDrone() // at 41° N, 1° E
        val manager = object : iDroneManager {
            override val drone = MutableObservable<iDrone>(drone)
            override val remote = MutableObservable<iRemote>(MockedRemote())
            override val environment = object : iEnvironment { override val windSpeed = MutableObservable(0.0) }
            override fun setup(context: Any) {}
            override fun connect() {}
            override fun disconnect() {}
        }
        // One degree of latitude spans π·R/180 metres, so north converts a metre offset into
        // degrees added to 41° N.
        val metresPerDegree = Math.PI * SphereCoordinateSystem.EARTH_RADIUS / 180
        fun north(metres: Double) = 41.0 + metres / metresPerDegree
        // A null offset gives a turbine with no coordinates.
        fun turbine(uid: Int, northMetres: Double?) = TurbineEntity(uid, 1, "E$uid", "Farm", false,
            northMetres?.let { north(it) }, northMetres?.let { 1.0 }, null, null, null)
        // Turbine 1 is 120 m north, turbine 2 has no location, turbine 3 is 100 m south and
        // turbine 4 is 200 m north, so turbine 3 is nearest, within the 150 m limit.
        val turbines = MutableStateFlow(listOf(turbine(1, 120.0), turbine(2, null), turbine(3, -100.0), turbine(4, 200.0)))
        val closest = closestTurbineFlow(DroneRepository(manager).locationFlow, turbines) { it }

        val found = closest.first()!!
        assertEquals(3, found.value.uid)
        assertEquals(100.0, found.distance, 0.5)
        // With the drone 130 m north, turbine 1 is 10 m away and turbine 3 is 230 m away.
        drone.attitude.set(Attitude(Position(GeodesicCoordinates.fromDegrees(north(130.0), 1.0, 10.0)), Rotation.fromEulerAngles(0.0, 0.0, 0.0)))
        assertEquals(1, closest.first()!!.value.uid)
        turbines.value = listOf(turbine(4, 400.0), turbine(2, null))
        // Turbine 4 is now 400 m away, beyond 150 m, and turbine 2 has no position, so no turbine
        // is found.
        assertNull(closest.first())
        // Without a drone location, the flow yields null.
        assertNull(closestTurbineFlow(flowOf(null), turbines) { it }.first())
    }
}
