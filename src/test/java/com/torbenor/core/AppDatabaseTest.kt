/*
 * Exercises the app's Room DAOs against an in-memory AppDatabase that is built before and closed
 * after each test. Every test body runs inside io, which keeps DAO calls on Dispatchers.IO.
 * storeCampaign stores a user, a campaign built from a server representation and that campaign's
 * two turbines, and most tests start from its result. The tests cover the mission upload document
 * and cascading deletes, turbine status derived from missions, blade name and location edits,
 * session tokens on repeated sign-in, and opening the shared database over an existing file with
 * no migration path.
 */
package com.torbenor.core

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import com.torbenor.core.database.AppDatabase
import com.torbenor.core.database.InspectionKind
import com.torbenor.core.database.KeypointEntity
import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.MissionQuality
import com.torbenor.core.database.MissionStatus
import com.torbenor.core.database.PhotoEntity
import com.torbenor.core.database.TurbineEntity
import com.torbenor.core.models.Campaign
import com.torbenor.core.models.Mission
import com.torbenor.core.models.Turbine
import com.torbenor.core.models.TurbineStatus
import com.torbenor.core.models.addUser
import com.torbenor.core.models.findOrAddUser
import com.torbenor.core.models.refreshSession
import com.torbenor.core.models.shouldUpload
import com.torbenor.core.repository.CameraInfo
import com.torbenor.dronoblade_android.FreshAppState
import com.torbenor.libcnsservers.CampaignRepr
import com.torbenor.libcnsservers.Session
import com.torbenor.libcnsservers.TurbineRepr
import com.torbenor.libtrajectoryparser.Keypoint
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.leftRightFullBladesCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.threeBladesCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.topBladeFullCalculator
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// The DAOs run off the main thread, as in the app (Room refuses blocking calls on it).
@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    @get:Rule val fresh = FreshAppState()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var db: AppDatabase

    @Before fun open() { db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build() }
    @After fun close() = db.close()

    /**
     * Blocks the test thread until the block finishes on Dispatchers.IO and returns the block's
     * result, so helpers and test bodies can call suspending DAO methods directly.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * Returns the campaign id with its stored turbines: E01 has a location and three blade names,
     * E02 has neither, and later tests rely on that contrast.
     */
    private fun storeCampaign(): Pair<Int, List<TurbineEntity>> = io {
        val user = db.userDao().addUser("pilot@torbenor.example", Session("auth", "csrf", "refresh"))
        val repr = CampaignRepr("remote-1", "Spring", "pales", "2024-05-01", listOf(
            TurbineRepr("E01", "Farm", 48.0, 2.0, listOf("A", "B", "C")),
            TurbineRepr("E02", "Farm", null, null, listOf())))
        // The inserted row id is converted with toInt and becomes every turbine's campaignId.
        val campaignId = db.campaignDao().insert(Campaign.fromRepr(repr, user)).toInt()
        db.turbineDao().insertAll(repr.wind_turbines.map { Turbine.fromRepr(it, campaignId) })
        campaignId to db.campaignDao().getTurbines(campaignId)
    }

    /**
     * Builds a NOT_STARTED mission for a turbine, with the given calculator id and top blade name,
     * left and right blades B and C, and a flightDistance parameter of 6.
     */
    private fun mission(turbineId: Int, calculatorId: String = "3blades", top: String = "A") = MissionEntity(0,
        "pilot@torbenor.example", Date(), calculatorId, mapOf("flightDistance" to "6"), MissionStatus.NOT_STARTED, top, "B", "C", CameraInfo.P1_35,
        MissionQuality.STD_QUALITY, turbineId)

    @Test
    fun campaignWithTurbinesMissionsAndItsUploadDocument(): Unit = io {
        val (campaignId, turbines) = storeCampaign()
        val campaign = db.userDao().getCampaigns(db.userDao().getAll().single().uid).single()
        assertEquals(InspectionKind.BLADES, campaign.kind)
        assertEquals(listOf("E01", "E02"), turbines.map { it.name })
        // E02 arrived with no blade names, so bladeNames gives it A-1, B-2 and C-3.
        assertEquals(Triple("A-1", "B-2", "C-3"), turbines[1].bladeNames())

        val turbine = turbines.first()
        db.missionDao().insert(mission(turbine.uid))
        val missionId = db.turbineDao().getMissions(turbine.uid).single().uid
        db.keypointDao().insert(KeypointEntity.fromKeypoint(Keypoint("Hub", 48.0, 2.0, 80.0, -10.0, 90.0, 12.0), missionId))
        db.photoDao().insert(PhotoEntity(0, "DJI_0001.JPG", "drone-1", "camera-1", Date(), 1234L,
            JSONObject(mapOf("acquisition_time" to "2024-05-01 10:00:00")), missionId))
        // A NOT_STARTED mission is not picked for upload; it becomes eligible only after setStatus
        // marks it FINISHED.
        assertTrue(db.missionDao().getAll().none(::shouldUpload))
        db.missionDao().setStatus(MissionStatus.FINISHED, missionId)
        assertEquals(MissionStatus.FINISHED, db.missionDao().getMissionFlow(missionId).first().status)

        val toUpload = db.missionDao().getAll().filter(::shouldUpload).single()
        // The document links each part back to its source: the campaign's remote uid, the turbine
        // name, the calculator id as blueprint_id, the parameters, the blade names, the keypoints
        // and the photo rows.
        val document = JSONObject(Mission.getMissionDict(toUpload.uid, db, "1.2.3").toMap())
        assertEquals("remote-1", document.getString("campaign_id"))
        assertEquals("E01", document.getString("turbine_name"))
        assertEquals("3blades", document.getString("blueprint_id"))
        assertEquals("6", document.getJSONObject("parameters").getString("flightDistance"))
        assertEquals("A", document.getJSONObject("blade_names").getString("top"))
        assertEquals("Hub", document.getJSONArray("keypoints").getJSONObject(0).getString("name"))
        val photo = document.getJSONArray("photos").getJSONObject(0)
        assertEquals("DJI_0001.JPG", photo.getString("file_suffix"))
        assertEquals("2024-05-01 10:00:00", photo.getJSONObject("metadata").getString("acquisition_time"))

        // Saving the row as uploaded takes it out of the upload set, which is checked here through
        // the flow of all missions.
        toUpload.uploaded = true
        db.missionDao().update(toUpload)
        assertTrue(db.missionDao().getAllFlow().first().none { it.shouldUpload() })

        // Deleting the campaign cascades to its turbines, missions, keypoints and photos.
        db.campaignDao().delete(db.campaignDao().findById(campaignId))
        assertTrue(db.campaignDao().getTurbines(campaignId).isEmpty())
        assertTrue(db.missionDao().getAll().isEmpty())
        assertTrue(db.photoDao().all().first().isEmpty())
        // After the delete, findById throws IllegalStateException instead of returning null.
        assertThrows(IllegalStateException::class.java) { db.campaignDao().findById(campaignId) }
    }

    @Test
    fun turbineIsFinishedOnceFinishedMissionsScannedEveryBladeSide(): Unit = io {
        val (_, turbines) = storeCampaign()
        val turbine = turbines.first()
        val calculators = listOf(threeBladesCalculator(), leftRightFullBladesCalculator(), topBladeFullCalculator())
        fun status() = Turbine.computeStatus(turbine, calculators, db)
        assertEquals(TurbineStatus.NOT_STARTED, status())
        db.missionDao().insert(mission(turbine.uid, "leftRightFull"))
        db.missionDao().insert(mission(turbine.uid, "topBladeFull", top = "?"))
        // Missions that were never flown leave the turbine NOT_STARTED.
        assertEquals(TurbineStatus.NOT_STARTED, status())
        val (leftRight, top) = db.turbineDao().getMissions(turbine.uid)
        db.missionDao().setStatus(MissionStatus.ABORTED, leftRight.uid)
        // A single ABORTED mission is already enough to make the turbine STARTED.
        assertEquals(TurbineStatus.STARTED, status())
        db.missionDao().setStatus(MissionStatus.FINISHED, leftRight.uid)
        db.missionDao().setStatus(MissionStatus.FINISHED, top.uid)
        // The top blade's name is unknown, so its scans count for no blade of the turbine.
        assertEquals(TurbineStatus.STARTED, status())
        db.missionDao().editTopBladeName("A", top.uid)
        // Once the top blade is named A, the two finished missions together cover every blade
        // side, and the turbine becomes FINISHED.
        assertEquals(TurbineStatus.FINISHED, status())
        // E02 has no missions, so the same calculators leave it NOT_STARTED.
        assertEquals(TurbineStatus.NOT_STARTED, Turbine.computeStatus(turbines[1], calculators, db))
    }

    @Test
    fun bladeNameAndLocationEditsOfATurbine(): Unit = io {
        val turbine = storeCampaign().second.first()
        assertEquals(Triple("A", "B", "C"), turbine.bladeNames())
        db.turbineDao().updateSecondBladeName("B-edited", turbine.uid)
        db.turbineDao().updateIsEdited(true, turbine.uid)
        val edited = db.turbineDao().getTurbineFlow(turbine.uid).first()
        assertEquals(Triple("A", "B-edited", "C"), edited.bladeNames())
        // bladeNames prefers the local edit, while remoteBladeNames keeps the names the server
        // sent.
        assertEquals(Triple("A", "B", "C"), edited.remoteBladeNames())
        assertTrue(edited.isEdited)
        // Clearing the edit falls back to the server's name.
        db.turbineDao().updateSecondBladeName(null, turbine.uid)
        db.turbineDao().updateLatitude(48.5, turbine.uid)
        val cleared = db.turbineDao().findById(turbine.uid)
        assertEquals("B", cleared.secondBladeName())
        assertEquals(48.5, cleared.latitude!!, 0.0)

        val campaign = db.campaignDao().findById(turbine.campaignId)
        campaign.archived = true
        db.campaignDao().update(campaign)
        // The timeout caps the wait at five seconds, so a flow that never emits fails the test
        // instead of hanging it.
        assertTrue(withTimeout(5000) { db.userDao().getCampaignsFlow(campaign.user_id).first() }.single().archived)
    }

    @Test
    fun signingInAgainStoresTheNewSessionTokens(): Unit = io {
        val appDb = AppDatabase.get(app)
        // Repeated get calls for the same application return one shared instance.
        assertSame(appDb, AppDatabase.get(app))
        val dao = appDb.userDao()
        val first = dao.findOrAddUser("again@torbenor.example", Session("auth-1", "csrf-1", "refresh-1"))
        // A known address reuses the existing user row and overwrites its tokens with those of the
        // new session.
        val second = dao.findOrAddUser("again@torbenor.example", Session("auth-2", "csrf-2", "refresh-2"))
        assertEquals(first.uid, second.uid)
        // An underscore in an address is a plain character, so this is another user.
        assertNotEquals(first.uid, dao.findOrAddUser("agai_@torbenor.example", Session("a", "c", "r")).uid)
        assertEquals(listOf("auth-2", "csrf-2", "refresh-2"), dao.findById(first.uid)!!.let { listOf(it.authToken, it.csrfToken, it.refreshToken) })

        refreshSession(dao, first.uid, Session("auth-3", "csrf-3", "refresh-3"))
        assertEquals("refresh-3", dao.findByIdFlow(first.uid).first()!!.refreshToken)
        // refreshSession throws for a uid that has no user; runBlocking is needed because the
        // assertThrows lambda cannot suspend.
        assertThrows(RuntimeException::class.java) { runBlocking { refreshSession(dao, -1, Session("a", "c", "r")) } }
        // assertThrows returns the exception, so this explicit Unit gives the io block the
        // declared Unit result.
        Unit
    }

    @Test
    fun aStoredDatabaseWithoutAMigrationPathStillOpens(): Unit = io {
        // Creates a bare file at the app database's path with user_version set to 3;
        // AppDatabase.get must still open it and accept an insert.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("app_database").apply { parentFile!!.mkdirs() }, null).use { it.version = 3 }
        assertEquals("pilot@torbenor.example", AppDatabase.get(app).userDao().addUser("pilot@torbenor.example", Session("a", "c", "r")).email)
    }
}
