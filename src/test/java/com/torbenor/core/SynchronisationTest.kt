/*
 * Runs SynchronisationManager and UploadLogsManager against the server started by the
 * StandInServer rule, whose dataDir holds both what it receives and files it serves. Each test
 * gets empty in-memory AppDatabase and TelemetryDatabase instances from open(), and close() shuts
 * them. GlobalSettings is obtained from the application instead. signIn stores a real session in
 * the user's row, and synchronize then works from that row. The tests check that campaigns and
 * turbines are loaded and that events and flown missions are uploaded. They also check that stale
 * tokens throw AuthenticationExpired, that a failed release check keeps the last synchronisation
 * date, and that one day's logs become one batch folder.
 */
package com.torbenor.core

import androidx.room.Room
import com.torbenor.core.database.AppDatabase
import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.MissionQuality
import com.torbenor.core.database.MissionStatus
import com.torbenor.core.database.UserEntity
import com.torbenor.core.logging.getLogFolder
import com.torbenor.core.models.addUser
import com.torbenor.core.models.findOrAddUser
import com.torbenor.core.repository.CameraInfo
import com.torbenor.libcnsservers.Session
import com.torbenor.libcnsservers.StandInServer
import com.torbenor.libcnsservers.TorbenorServer
import com.torbenor.libutils.addDays
import com.torbenor.libutils.sha256
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// Synchronisation and logs upload against the server stand-in (stubs/server), started by the rule.
@RunWith(RobolectricTestRunner::class)
class SynchronisationTest {
    /**
     * server.dataDir is where stored() and the log test look for uploads, and where the second
     * test overwrites the release file the server hands out.
     */
    @get:Rule val server = StandInServer()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var db: AppDatabase
    private lateinit var telemetryDb: TelemetryDatabase

    @Before fun open() {
        // In-memory databases start empty for each test, so campaign, mission and event counts
        // come only from the test's own inserts and synchronisations.
        db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
        telemetryDb = Room.inMemoryDatabaseBuilder(app, TelemetryDatabase::class.java).build()
    }
    @After fun close() { db.close(); telemetryDb.close() }

    /**
     * io blocks until the suspending block finishes on Dispatchers.IO, because Room rejects
     * queries on the main thread by default.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** Signs in as the app's login does: the session is stored in the user's row. */
    private suspend fun signIn(): UserEntity =
        db.userDao().findOrAddUser("pilot@torbenor.example", TorbenorServer.authenticate("pilot@torbenor.example", "pilot-password"))

    /**
     * Lists every regular file under one bucket folder, at any depth; callers use single() to
     * require exactly one upload there.
     */
    private fun stored(bucket: String) = File(server.dataDir, bucket).walk().filter { it.isFile }.toList()

    @Test
    fun synchronisationLoadsCampaignsThenUploadsFlownMissionsAndEvents(): Unit = io {
        val settings = GlobalSettings.get(app)
        // Setting the last synchronisation one hour back (3600_000 ms) lets the check below see it
        // advance. The events file name is also built from this date in yyyyMMdd'T'HHmmss form, so
        // the expected name can be computed.
        val lastSync = Date(System.currentTimeMillis() - 3600_000)
        settings.setLastSynchronisation(lastSync)
        // The event is stored before the first synchronize, so that run has an event to upload
        // into the events CSV.
        telemetryDb.eventsDao().insert(Event(0L, "mission=1", "Take off"))
        val user = signIn()

        val update = SynchronisationManager.synchronize(user, db, telemetryDb, settings)
        val campaigns = db.userDao().getCampaigns(user.uid)
        // The server answers with two campaigns whose remote ids are 101 and 102, holding 3 and 2
        // turbines, and getCampaigns returns them in that order.
        assertEquals(listOf("101", "102"), campaigns.map { it.remoteUid })
        assertEquals(listOf(3, 2), campaigns.map { db.campaignDao().getTurbines(it.uid).size })
        // The file name combines the previous synchronisation time with the first 8 characters of
        // sha256 of the user's e-mail.
        val events = stored("torbenor-drone-logs").single()
        assertTrue(events.path.endsWith("android/events/events-${SimpleDateFormat("yyyyMMdd'T'HHmmss").format(lastSync)}-" +
            "${sha256(user.email).substring(0, 8)}.csv"))
        assertTrue("Take off" in events.readText())
        // The stored date moves past lastSync only after a run that succeeds, as the second test
        // confirms.
        assertTrue(settings.getLastSynchronisation() > lastSync)
        // The stand-in's release (2026-01-15) is newer than the install.
        assertEquals("v1.0.0", update!!.newVersion.version)

        val turbine = db.campaignDao().getTurbines(campaigns[0].uid).first()
        // The missions differ only in status, so whether one is uploaded depends on status alone.
        fun mission(status: MissionStatus) = MissionEntity(0, user.email, Date(), "3blades", mapOf(), status,
            "A", "B", "C", CameraInfo.P1_35, MissionQuality.STD_QUALITY, turbine.uid)
        db.missionDao().insert(mission(MissionStatus.FINISHED))
        db.missionDao().insert(mission(MissionStatus.NOT_STARTED))
        // As the campaigns screen does, the user (with the session the last refresh stored) is read again.
        SynchronisationManager.synchronize(db.userDao().findById(user.uid)!!, db, telemetryDb, settings)

        // Destructuring takes the first two rows in the order getAll returns them, which matches
        // insertion: FINISHED first, then NOT_STARTED. Only the finished mission is marked
        // uploaded.
        val (flown, notFlown) = db.missionDao().getAll()
        assertTrue(flown.uploaded)
        assertFalse(notFlown.uploaded)
        // One JSON goes up for the flown mission, in a folder whose name ends with the campaign's
        // remote id. Its file name and its mission_id field both carry the local mission uid.
        val json = stored("torbenor-drone-jsons").single()
        assertTrue(json.parentFile!!.name.endsWith("-Serra-101"))
        assertEquals("mission_SE-01_id_${flown.uid}_scan_photo_items.json", json.name)
        assertEquals(flown.uid, JSONObject(json.readText()).getInt("mission_id"))
        // Campaigns already held are not added again.
        assertEquals(2, db.userDao().getCampaigns(user.uid).size)
    }

    @Test
    fun expiredSessionNeedsSigningInAgain(): Unit = io {
        val settings = GlobalSettings.get(app)
        settings.setLastSynchronisation(Date(System.currentTimeMillis() - 3600_000))
        // Tokens the stand-in never issued, as after its restart.
        val user = db.userDao().addUser("pilot@torbenor.example", Session("old", "old", "old"))
        // With tokens the server does not accept, synchronize ends by throwing
        // AuthenticationExpired instead of going on without a session.
        assertThrows(TorbenorServer.AuthenticationExpired::class.java) {
            runBlocking { SynchronisationManager.synchronize(user, db, telemetryDb, settings) }
        }

        // refreshUserSession signs in again with the password and writes the new session into the
        // same row, so the row is read again before it is used.
        SynchronisationManager.refreshUserSession(user.uid, "pilot-password", db.userDao())
        val signedIn = db.userDao().findById(user.uid)!!
        // A release check that fails leaves the last synchronisation date as it was.
        File(server.dataDir, "latest_release_drone.json").writeText("not a release")
        val lastSync = settings.getLastSynchronisation()
        // Any exception is accepted here, since only the effect on stored state is checked.
        assertThrows(Exception::class.java) {
            runBlocking { SynchronisationManager.synchronize(signedIn, db, telemetryDb, settings) }
        }
        assertEquals(lastSync, settings.getLastSynchronisation())
        // The two campaigns stay stored even though the run threw, so campaigns fetched before the
        // failing release check are kept.
        assertEquals(2, db.userDao().getCampaigns(user.uid).size)
    }

    @Test
    fun logsOfADayArePackagedAndUploaded(): Unit = io {
        val user = signIn()
        // The format matches the log file names; day is that day's midnight and dayEnd is the next
        // midnight.
        val format = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss")
        val day = format.parse("2026-03-02_00-00-00")!!
        val dayEnd = day.addDays(1)
        val folder = getLogFolder(app)
        // There is one file inside the day, one a second before it starts and one exactly at
        // dayEnd. Only the first reaches the batch, so a file stamped at dayEnd is left out.
        for (name in listOf("2026-03-02_10-00-00.log", "2026-03-01_23-59-59.log", "2026-03-03_00-00-00.log")) {
            File(folder, name).writeText("log of $name\n")
        }
        // Every telemetry row is stamped one hour after the day's start, so each getAll(day,
        // dayEnd) below returns it.
        val time = day.time + 3600_000
        telemetryDb.eventsDao().insert(Event(0L, "", "Landed", time))
        telemetryDb.attitudeDao().insert(DroneAttitude(0L, 41.0, 0.0, 90.0, -10.0, 45.0, 0.0, time))
        telemetryDb.controlsDao().insert(AutoPilotControls(0L, 1.0, 2.0, 0.5, 10.0, 0.0, time))
        telemetryDb.distanceSensorsMeasureDao().insert(DistanceSensorsMeasure(0L, 1200, null, "h0=2.5", time))

        // As the logs upload screen does for each day of its range.
        val root = UploadLogsManager.packageRoot(user, day, dayEnd)
        val logPackage = UploadLogsManager.makePackage(
            telemetryDb.eventsDao().getAll(day.time, dayEnd.time),
            telemetryDb.attitudeDao().getAll(day.time, dayEnd.time),
            telemetryDb.controlsDao().getAll(day.time, dayEnd.time),
            telemetryDb.distanceSensorsMeasureDao().getAll(day.time, dayEnd.time),
            UploadLogsManager.gatherLogFiles(day, dayEnd, app), app)
        // The server stores the package under uploads, in packageRoot's folder, inside a batch
        // folder named after the day in yyyyMMdd form.
        UploadLogsManager.uploadPackage(day, logPackage, user, root)

        val batch = File(server.dataDir, "torbenor-drone-logs/android/uploads/$root/batch-20260302")
        // The batch holds exactly four CSVs plus the one log file in a log subfolder, with the log
        // content unchanged.
        assertEquals(setOf("events.csv", "attitudes.csv", "sensors.csv", "controls.csv", "log/2026-03-02_10-00-00.log"),
            batch.walk().filter { it.isFile }.map { it.relativeTo(batch).path }.toSet())
        assertTrue("Landed" in File(batch, "events.csv").readText())
        assertTrue("41.0" in File(batch, "attitudes.csv").readText())
        assertEquals("log of 2026-03-02_10-00-00.log\n", File(batch, "log/2026-03-02_10-00-00.log").readText())
    }
}
