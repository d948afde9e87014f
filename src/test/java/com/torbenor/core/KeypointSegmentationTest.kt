/*
 * Runs CalibrationManager against a mocked drone and an in-memory database, checking that picture
 * events store the highlighted keypoint with the drone's attitude and the cached front distance. A
 * second test holds the picture listener's thread busy to check that a keypoint requested by name
 * is stored alone. The last test feeds a synthetic YUV frame through SegmentationFlow and then
 * HistogramSegmentationFlow. Results arrive asynchronously, so the tests poll for them with
 * waitFor.
 */
package com.torbenor.core

import android.app.Application
import android.graphics.Color
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.torbenor.core.database.AppDatabase
import com.torbenor.core.database.CampaignEntity
import com.torbenor.core.database.InspectionKind
import com.torbenor.core.database.KeypointEntity
import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.MissionQuality
import com.torbenor.core.database.MissionStatus
import com.torbenor.core.database.TurbineEntity
import com.torbenor.core.database.UserEntity
import com.torbenor.core.distance_filter.CachedDistance
import com.torbenor.core.distance_filter.CachedDistances
import com.torbenor.core.distance_filter.Direction
import com.torbenor.core.image_processing.HistogramSegmentationFlow
import com.torbenor.core.image_processing.SegmentationFlow
import com.torbenor.core.image_processing.toExposure
import com.torbenor.core.repository.CameraInfo
import com.torbenor.droneinterface.iDrone
import com.torbenor.droneinterface.iVideoStream
import com.torbenor.droneinterface.testhelpers.MockedDrone
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KeypointSegmentationTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * SupervisorJob keeps one failing child from cancelling the others; the segmentation test
     * cancels this scope when it ends.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Polls up to 250 times, 20 ms apart (about five seconds), returning the first non-null result
     * of block, and otherwise fails with an AssertionError.
     */
    private fun <T> waitFor(block: () -> T?): T {
        repeat(250) {
            // Idling the main looper first lets queued main-thread work, such as LiveData updates,
            // run before each check.
            shadowOf(Looper.getMainLooper()).idle()
            block()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private val drone = MockedDrone()
    private val calculator = CalculatorProvider.getInstance(app).get("twoPts")

    /** A calibration of a new two-point mission on the mocked drone, its keypoints observed. */
    private suspend fun calibration(scope: CoroutineScope): Pair<AppDatabase, CalibrationManager> {
        // Main-thread queries are allowed so the test can read the DAOs synchronously from its own
        // thread.
        val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build()
        val user = db.userDao().addUser(UserEntity(0, "pilot@example.org", "", "", "")).toInt()
        val campaign = db.campaignDao().insert(CampaignEntity(0, user, "c1", "Campaign", Date(), InspectionKind.BLADES)).toInt()
        db.turbineDao().insert(TurbineEntity(1, campaign, "T1", "Farm", latitude = 41.0, longitude = 1.0,
            firstRemoteBladeName = "A", secondRemoteBladeName = "B", thirdRemoteBladeName = "C"))
        db.missionDao().insert(MissionEntity(0, "pilot", Date(), "twoPts", mapOf(), MissionStatus.NOT_STARTED,
            "A", "B", "C", CameraInfo.P1_50, MissionQuality.HIGH_QUALITY, 1))
        val missionId = db.missionDao().getAll().first().uid
        // The front distance is fixed at 12 m, and a stored keypoint records it as
        // frontDistanceToObstacle.
        val distances = MutableStateFlow(CachedDistances.none.with(Direction.FRONT, CachedDistance.Value(12.0)))
        val manager = CalibrationManager(missionId, calculator, MutableStateFlow<iDrone?>(drone), distances,
            db.keypointDao(), db.missionDao(), scope)
        // The empty observer keeps the keypoints LiveData active so it receives a value, and
        // waitFor blocks until the first one arrives.
        manager.keypoints.observeForever { }
        waitFor { manager.keypoints.value }
        assertEquals(0, manager.highlightedKeypoint)
        return db to manager
    }

    @Test
    fun keypointIsStoredFromPictureEvent() = runBlocking {
        val (db, manager) = calibration(scope)

        manager.listenForPictureTaken()
        drone.camera.takePicture()
        val stored: KeypointEntity = waitFor { manager.keypoints.value?.firstOrNull() }
        assertEquals(calculator.requiredKeypoints[0], stored.name)
        assertEquals(41.0, stored.latitude, 1e-6)
        assertEquals(1.0, stored.longitude, 1e-6)
        val attitude = drone.attitude.flow.value
        assertEquals(attitude.yawInDegrees, stored.yaw, 1e-6)
        assertEquals(attitude.pitchInDegrees, stored.pitch, 1e-6)
        assertEquals(12.0, stored.frontDistanceToObstacle, 0.0)
        // Storing the first keypoint advances the highlight from index 0 to index 1.
        assertEquals(1, manager.highlightedKeypoint)
        manager.stop()
        db.close()
    }

    @Test
    fun pictureOfANamedKeypointStoresNoOtherEvenWhenItArrivesLate() = runBlocking {
        // The calibration's picture listener runs on a thread held busy until the named keypoint is stored.
        val listenerThread = Executors.newSingleThreadExecutor()
        // The manager runs on a scope whose only thread is listenerThread, so its picture handling
        // can be stalled from the test.
        val (db, manager) = calibration(CoroutineScope(SupervisorJob() + listenerThread.asCoroutineDispatcher()))
        manager.listenForPictureTaken()
        val busy = CountDownLatch(1)
        // Occupies that single thread, so anything the listener must run waits behind the latch
        // while pt2 is requested.
        listenerThread.execute { busy.await() }
        manager.storeKeypointWithPicture("pt2")
        busy.countDown()
        val missionId = db.missionDao().getAll().first().uid
        val stored = { db.missionDao().findKeypoints(missionId).map { it.name }.sorted() }
        // The fixed wait gives the queued work time to run; by then only pt2 may be stored.
        Thread.sleep(500)
        assertEquals(listOf("pt2"), stored())
        // The next picture, from the remote's shutter, stores the highlighted keypoint again.
        drone.camera.takePicture()
        assertEquals(listOf("pt1", "pt2"), waitFor { stored().takeIf { it.size == 2 } })
        manager.stop()
        db.close()
        listenerThread.shutdown()
    }

    @Test
    fun frameIsSegmentedThroughShippedModel() = runBlocking {
        // 64 x 48 frame: dark left half, bright right half, then the U and V planes.
        val width = 64
        val height = 48
        // The Y plane fills the first 64 × 48 = 3072 bytes; within it, the right half of each row
        // is 230 and everything else is 20, including all 1536 chroma bytes.
        val data = ByteArray(width * height * 3 / 2) { i -> if (i < width * height && i % width >= width / 2) 230.toByte() else 20 }
        val frame = iVideoStream.YUVFrame(data, width, height, iVideoStream.YUVFormat.YUV420P)
        val listeners = mutableListOf<iVideoStream.CameraStreamListener>()
        val stream = object : iVideoStream {
            override suspend fun enable() {}
            override suspend fun disable() {}
            override fun listen(listener: iVideoStream.CameraStreamListener) { listeners.add(listener) }
            override fun stopListening(listener: iVideoStream.CameraStreamListener) { listeners.remove(listener) }
        }
        val segmentations = SegmentationFlow(flowOf(stream), app, flowOf(true), scope)
        // Each poll pushes the frame to every registered listener and then waits for the flow's
        // first segmentation.
        val segmentation = waitFor {
            listeners.toList().forEach { it.receivedFrame(frame) }
            runBlocking { segmentations.first() }
        }
        assertTrue(segmentation.score > SegmentationFlow.MIN_SCORE_ALLOWED)
        val mask = segmentation.mask
        // The dark quarter point comes out transparent, while the bright three-quarter point keeps
        // a red channel of 230.
        assertEquals(Color.TRANSPARENT, mask.getPixel(mask.width / 4, mask.height / 2))
        assertEquals(230, Color.red(mask.getPixel(mask.width * 3 / 4, mask.height / 2)))

        val histogram = HistogramSegmentationFlow(flowOf(segmentation), scope).first { it != null }
        assertNotNull(histogram)
        // The first non-null histogram's exposure must match the bright half's luminance of 230,
        // within 2.
        assertEquals(230.0, histogram!!.toExposure().exposure, 2.0)
        scope.cancel()
    }
}
