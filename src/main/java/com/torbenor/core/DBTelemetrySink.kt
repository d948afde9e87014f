/*
 * Stores incoming telemetry records in a Room database and trims old rows. process queues each
 * TelemetryData on a single-thread coroutine scope and reads the fields its measurement name calls
 * for. It then inserts one entity through the matching DAO, or logs a warning and stores nothing.
 * getInstance creates one shared sink under a lock and calls removeOldLogs straight after creating
 * it. removeOldLogs cuts rows from all four tables and then runs VACUUM. The version 1 to 2
 * migration is attached when the database is built.
 */
package com.torbenor.core

import android.content.Context

import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.torbenor.libutils.logger
import com.torbenor.libutils.i
import com.torbenor.libutils.w
import com.torbenor.libutils.telemetry.FieldValue
import com.torbenor.libutils.telemetry.TelemetryData
import com.torbenor.libutils.telemetry.TelemetrySink

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

/**
 * The column gets DEFAULT 0.0 so that DroneAttitude rows already stored under version 1 have a
 * value and still satisfy NOT NULL. It is passed to addMigrations below, so Room upgrades the
 * existing file instead of failing.
 */
val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE DroneAttitude ADD COLUMN relativeGimbalYaw REAL NOT NULL DEFAULT 0.0")
    }
}

/**
 * The constructor is private, so an instance is only created through getInstance.
 */
class DBTelemetrySink private constructor(context: Context) : TelemetrySink {


    /**
     * Every coroutine launched on scope without its own dispatcher runs on this one named thread.
     * As a result, process handlers never run in parallel with each other.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val dispatcher = newSingleThreadContext("Telemetry")

    private val scope = CoroutineScope(dispatcher)

    /**
     * The application context is used so the database does not hold on to whatever context the
     * caller passed. Room opens the file on first use, not at build().
     */
    val telemetryDatabase: TelemetryDatabase = synchronized(this) {
        Room.databaseBuilder(
            context.applicationContext,
            TelemetryDatabase::class.java,
            "telemetry_database"
        ).addMigrations(
            MIGRATION_1_2
        ).build().also {
            logger.i("Created telemetry DB instance")
        }
    }

    /**
     * process returns at once, and the work runs later on scope. In each branch, a field that is
     * absent or of the wrong FieldValue kind makes the as? cast yield null. The run block then
     * logs and return@launch ends the coroutine, so no partial row is written. For example, a
     * DroneControls record without pitchSpeed stores nothing.
     */
    override fun process(data: TelemetryData) {
        scope.launch {
            when (data.measurement) {
                "DroneControls" -> {
                    val vEast =
                        data.fields["vEast"] as? FieldValue.Numeric ?: return@launch run {
                            logger.w(
                                "Missing fields, not storing"
                            )
                        }
                    val vNorth =
                        data.fields["vNorth"] as? FieldValue.Numeric ?: return@launch run {
                            logger.w(
                                "Missing fields, not storing"
                            )
                        }
                    val vUp = data.fields["vUp"] as? FieldValue.Numeric ?: return@launch run {
                        logger.w(
                            "Missing fields, not storing"
                        )
                    }
                    val yawSpeed =
                        data.fields["yawSpeed"] as? FieldValue.Numeric ?: return@launch run {
                            logger.w(
                                "Missing fields, not storing"
                            )
                        }
                    val pitchSpeed =
                        data.fields["pitchSpeed"] as? FieldValue.Numeric ?: return@launch run {
                            logger.w(
                                "Missing fields, not storing"
                            )
                        }
                    // This is reached only when all five Numeric fields were present. Their value
                    // properties fill the entity, and its first argument is 0L.
                    telemetryDatabase.controlsDao().insert(
                        AutoPilotControls(
                            0L,
                            vEast = vEast.value,
                            vNorth = vNorth.value,
                            vUp = vUp.value,
                            yawSpeed = yawSpeed.value,
                            pitchSpeed = pitchSpeed.value
                        )
                    )
                }

                "DistanceSensors" -> {
                    // There is no field check in this branch. Building the row is left entirely to
                    // DistanceSensorsMeasure.fromDistanceSensor.
                    telemetryDatabase.distanceSensorsMeasureDao()
                        .insert(DistanceSensorsMeasure.fromDistanceSensor(data))
                }

                "Event" -> {
                    // The event field must be Text. A missing or Numeric event field skips the
                    // record.
                    val description =
                        data.fields["event"] as? FieldValue.Text ?: run {
                            logger.w("Null description, skipping")
                            return@launch
                        }
                    val entity =
                        Event(0L, data.tags.map { (k, v) -> "$k=$v" }.joinToString(","), description.value)
                    // Unlike the other branches, this insert is launched as a separate coroutine
                    // on the same scope. It therefore runs only after the current coroutine yields
                    // or finishes.
                    scope.launch {
                        telemetryDatabase.eventsDao()
                            .insert(entity)
                    }
                }

                "Attitude" -> {
                    // All six attitude fields, including relativeGimbalYaw, are required. If any
                    // one is missing, the record is dropped.
                    val latitude =
                        data.fields["latitude"] as? FieldValue.Numeric ?: return@launch run {
                            logger.w(
                                "Missing fields, not storing"
                            )
                        }

                    val longitude =
                        data.fields["longitude"] as? FieldValue.Numeric ?: return@launch run {
                            logger.w(
                                "Missing fields, not storing"
                            )
                        }

                    val altitude =
                        data.fields["altitude"] as? FieldValue.Numeric ?: return@launch run {
                            logger.w(
                                "Missing fields, not storing"
                            )
                        }

                    val pitch =
                        data.fields["pitch"] as? FieldValue.Numeric ?: return@launch run {
                            logger.w(
                                "Missing fields, not storing"
                            )
                        }

                    val yaw =
                        data.fields["yaw"] as? FieldValue.Numeric ?: return@launch run {
                            logger.w(
                                "Missing fields, not storing"
                            )
                        }

                    val relativeGimbalYaw =
                        data.fields["relativeGimbalYaw"] as? FieldValue.Numeric ?: return@launch run {
                            logger.w(
                                "Missing fields, not storing"
                            )
                        }

                    telemetryDatabase.attitudeDao()
                        .insert(
                            DroneAttitude(
                                0L,
                                latitude.value,
                                longitude.value,
                                altitude.value,
                                pitch.value,
                                yaw.value,
                                relativeGimbalYaw.value
                            )
                        )
                }

                else -> {
                    // Any measurement name other than the four handled above is logged and
                    // discarded.
                    logger.w("Unsupported data ${data.measurement}, not storing")
                }
            }
        }
    }

    /**
     * deleteOldest counts rows: each table keeps its newest 2 * 3600 * 1000 = 7,200,000 rows, so
     * the days that the logs upload and the events CSV read back stay stored.
     */
    fun removeOldLogs() {
        // Dispatchers.IO overrides the scope's single thread, so this cleanup can run at the same
        // time as process inserts.
        scope.launch(Dispatchers.IO) {
            // The same argument, 2 * 3600 * 1000 = 7,200,000, is passed to deleteOldest for each
            // of the four tables.
            telemetryDatabase.attitudeDao().deleteOldest(2 * 3600 * 1000)
            logger.i("Cleaned attitudes")

            telemetryDatabase.eventsDao().deleteOldest(2 * 3600 * 1000)
            logger.i("Cleaned events")

            telemetryDatabase.controlsDao().deleteOldest(2 * 3600 * 1000)
            logger.i("Cleaned controls")


            telemetryDatabase.distanceSensorsMeasureDao().deleteOldest(2 * 3600 * 1000)
            logger.i("Cleaned distances")

            // VACUUM runs last so it can reclaim the space freed by all four deletes. It goes
            // through the open helper because it is raw SQL, not a DAO call.
            telemetryDatabase.openHelper.writableDatabase.execSQL("VACUUM")
        }
    }

    companion object {
        /**
         * The single shared sink is kept here once created and is never cleared.
         */
        private var instance: DBTelemetrySink? = null
        fun getInstance(context: Context): DBTelemetrySink =
            synchronized(this) {
                instance ?: run {
                    DBTelemetrySink(context).also {
                        instance = it
                        it.removeOldLogs()
                    }
                }
            }
    }
}
