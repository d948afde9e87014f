/*
 * Room database for telemetry records. It registers four entity classes, exposes four DAOs, uses
 * Converters for field types, and is at schema version 2 with no exported schema file.
 */
package com.torbenor.core

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.torbenor.core.database.Converters

@Database(
    entities = [
        DroneAttitude::class,
        AutoPilotControls::class,
        DistanceSensorsMeasure::class,
        Event::class
             ]
    , version = 2, exportSchema = false)
@TypeConverters(Converters::class)
abstract class TelemetryDatabase: RoomDatabase() {
    abstract fun attitudeDao(): DroneAttitudeDao
    abstract fun controlsDao(): AutoPilotControlsDao
    abstract fun distanceSensorsMeasureDao(): DistanceSensorsMeasureDao
    abstract fun eventsDao(): EventsDao
}
