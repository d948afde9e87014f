/*
 * Checks that DBTelemetrySink turns TelemetryData, chosen by measurement name, into rows of its
 * TelemetryDatabase. Incomplete or unknown measurements store nothing. It also checks the DAOs'
 * half-open time ranges and deleteOldest. Rows may appear after process() returns, so the first
 * test polls for the event, which is sent last, before reading the other tables. The second test
 * writes a version-1 database file by hand and opens it through Room with MIGRATION_1_2.
 */
package com.torbenor.core

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import com.torbenor.libutils.telemetry.FieldValue
import com.torbenor.libutils.telemetry.TelemetryData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TelemetryDatabaseTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The cast widens each value to FieldValue, so the map is Map<String, FieldValue> rather than
     * a map of Numeric.
     */
    private fun numbers(vararg fields: Pair<String, Double>) = fields.associate { it.first to FieldValue.Numeric(it.second) as FieldValue }

    @Test
    fun sinkStoresEachMeasurementAndReadsItBackByTime(): Unit = runBlocking(Dispatchers.IO) {
        val sink = DBTelemetrySink.getInstance(app)
        val db = sink.telemetryDatabase
        // start is taken before any process() call, so every row stored by the sink falls in
        // [start, start + 24 h).
        val start = System.currentTimeMillis()
        sink.process(TelemetryData("test", "Attitude", numbers("latitude" to 48.0, "longitude" to 2.0,
            "altitude" to 90.0, "pitch" to -10.0, "yaw" to 45.0, "relativeGimbalYaw" to 3.0)))
        // Missing field and unknown measurement: nothing stored.
        sink.process(TelemetryData("test", "Attitude", numbers("latitude" to 1.0)))
        sink.process(TelemetryData("test", "Unknown", numbers("x" to 1.0)))
        sink.process(TelemetryData("test", "DroneControls", numbers("vEast" to 1.0, "vNorth" to 2.0,
            "vUp" to 0.5, "yawSpeed" to 10.0, "pitchSpeed" to 0.0)))
        // upward 1.234 is read back below as the integer 1234, and the absent downward as null. h0
        // and h90 are joined into the text "h0=2.5,h90=3.0".
        sink.process(TelemetryData("test", "DistanceSensors", numbers("h0" to 2.5, "h90" to 3.0, "upward" to 1.234)))
        // The Event's text field becomes description, and its tag map becomes the tags text
        // "mission=7".
        sink.process(TelemetryData("test", "Event", mapOf("event" to FieldValue.Text("Take off")), mapOf("mission" to "7")))

        val day = start to start + 24 * 3600 * 1000L
        // withTimeout fails the test if the event has not appeared within 5000 ms; the 20 ms delay
        // keeps the loop from spinning.
        withTimeout(5000) {
            while (db.eventsDao().getAll(day.first, day.second).isEmpty()) delay(20)
        }
        // single() also shows that the Attitude message lacking fields added no second row.
        val attitude = db.attitudeDao().getAll(day.first, day.second).single()
        assertEquals(listOf(48.0, 2.0, 90.0, -10.0, 45.0, 3.0),
            listOf(attitude.latitude, attitude.longitude, attitude.altitude, attitude.pitch, attitude.yaw, attitude.relativeGimbalYaw))
        assertEquals(2.0, db.controlsDao().getAll(day.first, day.second).single().vNorth, 0.0)
        val distances = db.distanceSensorsMeasureDao().getAll(day.first, day.second).single()
        assertEquals(1234, distances.upward)
        assertNull(distances.downward)
        assertEquals("h0=2.5,h90=3.0", distances.horizontalDistances)
        val event = db.eventsDao().getAll(day.first, day.second).single()
        assertEquals("mission=7" to "Take off", event.tags to event.description)
        // A window ending exactly at start returns nothing, as the upper bound is exclusive.
        assertTrue(db.eventsDao().getAll(day.first - 1000, day.first).isEmpty())

        // The range is half-open, and deleteOldest keeps the newest rows.
        db.eventsDao().insert(Event(0L, "", "first", 1000L))
        db.eventsDao().insert(Event(0L, "", "second", 2000L))
        // With rows at 1000 and 2000, getAll(1000, 2000) returns only "first": the lower bound is
        // included and the upper is not.
        assertEquals(listOf("first"), db.eventsDao().getAll(1000L, 2000L).map { it.description })
        // Of the three events, the one inserted first is removed even though its time is later,
        // and the two inserted last remain. deleteOldest(2) therefore keeps two rows and judges
        // age by insertion order, not by the time column.
        db.eventsDao().deleteOldest(2)
        assertEquals(listOf("first", "second"), db.eventsDao().getAll(0L, 3000L).map { it.description })
        assertTrue(db.eventsDao().getAll(day.first, day.second).isEmpty())
    }

    @Test
    fun versionOneDatabaseMigratesToTheCurrentSchema(): Unit = runBlocking(Dispatchers.IO) {
        // The parent directory is created first, because SQLiteDatabase.openOrCreateDatabase does
        // not create missing directories.
        val file = app.getDatabasePath("telemetry_v1").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            // These tables have the version-1 columns, so DroneAttitude has no relativeGimbalYaw
            // column.
            it.execSQL("CREATE TABLE `DroneAttitude` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `altitude` REAL NOT NULL, `pitch` REAL NOT NULL, `yaw` REAL NOT NULL, `time` INTEGER NOT NULL)")
            it.execSQL("CREATE TABLE `AutoPilotControls` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vEast` REAL NOT NULL, `vNorth` REAL NOT NULL, `vUp` REAL NOT NULL, `yawSpeed` REAL NOT NULL, `pitchSpeed` REAL NOT NULL, `time` INTEGER NOT NULL)")
            it.execSQL("CREATE TABLE `Event` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tags` TEXT NOT NULL, `description` TEXT NOT NULL, `time` INTEGER NOT NULL)")
            it.execSQL("CREATE TABLE `DistanceSensorsMeasure` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `upward` INTEGER, `downward` INTEGER, `horizontalDistances` TEXT NOT NULL, `time` INTEGER NOT NULL)")
            it.execSQL("INSERT INTO DroneAttitude (latitude, longitude, altitude, pitch, yaw, time) VALUES (48.0, 2.0, 90.0, 0.0, 0.0, 500)")
            // version = 1 sets SQLite's user_version, which Room reads to choose MIGRATION_1_2 on
            // open.
            it.version = 1
        }
        val db = Room.databaseBuilder(app, TelemetryDatabase::class.java, "telemetry_v1").addMigrations(MIGRATION_1_2).build()
        // Room checks the schema after migrating, so this read passing means the migrated tables
        // match the current entities. The old row reads back with relativeGimbalYaw 0.0.
        assertEquals(0.0, db.attitudeDao().getAll(0L, 1000L).single().relativeGimbalYaw, 0.0)
        db.close()
    }
}
