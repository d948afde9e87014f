/*
 * Implements a Room database that stores four kinds of telemetry rows: drone attitude, autopilot
 * control commands, tagged events and distance sensor readings. Room calls createOpenDelegate when
 * it opens the file. The delegate's createAllTables builds the schema on a fresh file, and
 * onValidateSchema checks an existing file table by table against the expected column layout. The
 * invalidation tracker and clearAllTables work on the same four table names. The DAO accessors
 * hand out single, lazily built instances that all wrap this database object.
 */
package com.torbenor.core

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress("ktlint:standard:max-line-length", "ktlint:standard:property-naming", "REDUNDANT_PROJECTION", "RemoveEmptyClassBody", "REDUNDANT_NULLABLE")
class TelemetryDatabase_Impl : TelemetryDatabase() {
    /**
     * Kotlin's default synchronized lazy builds the DAO at most once, on the first attitudeDao()
     * call, and later calls return that same instance; the other three DAO fields follow the same
     * pattern.
     */
    private val _droneAttitudeDao = lazy { DroneAttitudeDao_Impl(this) }

    private val _autoPilotControlsDao = lazy { AutoPilotControlsDao_Impl(this) }

    private val _eventsDao = lazy { EventsDao_Impl(this) }

    private val _distanceSensorsMeasureDao = lazy { DistanceSensorsMeasureDao_Impl(this) }

    protected override fun createOpenDelegate(): RoomOpenDelegate {
        // Version 2 is the schema version Room compares against the file's stored version. The
        // first hash string is the identity hash that createAllTables also writes into
        // room_master_table, which lets Room detect a file whose schema belongs to a different
        // entity set.
        val _openDelegate = object : RoomOpenDelegate(2, "a5acedb1972ffd72425e8261da13bbdb", "816fb1f442eb8d82a91158abfa2ab3e4") {
            public override fun createAllTables(connection: SQLiteConnection) {
                // IF NOT EXISTS lets this statement run on a file that already has the table
                // without failing. The AUTOINCREMENT uid means each inserted row gets a fresh id
                // that is not reused after deletes.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `DroneAttitude` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `altitude` REAL NOT NULL, `pitch` REAL NOT NULL, `yaw` REAL NOT NULL, `relativeGimbalYaw` REAL NOT NULL, `time` INTEGER NOT NULL)")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `AutoPilotControls` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vEast` REAL NOT NULL, `vNorth` REAL NOT NULL, `vUp` REAL NOT NULL, `yawSpeed` REAL NOT NULL, `pitchSpeed` REAL NOT NULL, `time` INTEGER NOT NULL)")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `Event` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tags` TEXT NOT NULL, `description` TEXT NOT NULL, `time` INTEGER NOT NULL)")
                // upward and downward lack NOT NULL, so they accept missing readings.
                // onValidateSchema must declare these two columns with notNull false, or a file
                // created here would fail validation.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `DistanceSensorsMeasure` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `upward` INTEGER, `downward` INTEGER, `horizontalDistances` TEXT NOT NULL, `time` INTEGER NOT NULL)")
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // The fixed id 42 with INSERT OR REPLACE keeps room_master_table at a single row,
                // so rerunning the statement overwrites the hash instead of adding a second one.
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a5acedb1972ffd72425e8261da13bbdb')")
            }

            // Only the four data tables are dropped; room_master_table is left in place, and
            // createAllTables rewrites its hash when it runs again.
            public override fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL("DROP TABLE IF EXISTS `DroneAttitude`")
                connection.execSQL("DROP TABLE IF EXISTS `AutoPilotControls`")
                connection.execSQL("DROP TABLE IF EXISTS `Event`")
                connection.execSQL("DROP TABLE IF EXISTS `DistanceSensorsMeasure`")
            }

            // Nothing extra runs after table creation, so a new file starts with all four tables
            // empty.
            public override fun onCreate(connection: SQLiteConnection) {
            }

            public override fun onOpen(connection: SQLiteConnection) {
                // This binds the invalidation tracker to the opened connection so that writes to
                // the four tables can notify observers of those tables.
                internalInitInvalidationTracker(connection)
            }

            public override fun onPreMigrate(connection: SQLiteConnection) {
                // Room's helper removes FTS sync triggers before migrations alter tables, so stale
                // triggers cannot fire against changed tables.
                dropFtsSyncTriggers(connection)
            }

            public override fun onPostMigrate(connection: SQLiteConnection) {
            }

            // Each table is checked in turn, in creation order. The first mismatch returns a
            // failed result whose message holds both the expected and the found description, so
            // later tables are not checked.
            public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                val _columnsDroneAttitude = mutableMapOf<String, TableInfo.Column>()
                // Column arguments are name, SQL type affinity, notNull, primary key position (1
                // for the sole key column, 0 for non-key columns), default value (none here) and
                // the source marker.
                _columnsDroneAttitude.put("uid", TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDroneAttitude.put("latitude", TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDroneAttitude.put("longitude", TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDroneAttitude.put("altitude", TableInfo.Column("altitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDroneAttitude.put("pitch", TableInfo.Column("pitch", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDroneAttitude.put("yaw", TableInfo.Column("yaw", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDroneAttitude.put("relativeGimbalYaw", TableInfo.Column("relativeGimbalYaw", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDroneAttitude.put("time", TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysDroneAttitude = mutableSetOf<TableInfo.ForeignKey>()
                val _indicesDroneAttitude = mutableSetOf<TableInfo.Index>()
                val _infoDroneAttitude = TableInfo("DroneAttitude", _columnsDroneAttitude, _foreignKeysDroneAttitude, _indicesDroneAttitude)
                // This reads the table's actual columns, foreign keys and indices from the open
                // connection, so the comparison reflects the file on disk and not the entity
                // classes.
                val _existingDroneAttitude = TableInfo.read(connection, "DroneAttitude")
                // TableInfo equality covers the column map, foreign keys and indices. For example,
                // a file whose latitude column was declared TEXT would differ and abort validation
                // here.
                if (!_infoDroneAttitude.equals(_existingDroneAttitude)) {
                    return RoomOpenDelegate.ValidationResult(false, "DroneAttitude(com.torbenor.core.DroneAttitude).\n" +
                            " Expected:\n" + _infoDroneAttitude + "\n" +
                            " Found:\n" + _existingDroneAttitude)
                }
                val _columnsAutoPilotControls = mutableMapOf<String, TableInfo.Column>()
                _columnsAutoPilotControls.put("uid", TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAutoPilotControls.put("vEast", TableInfo.Column("vEast", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAutoPilotControls.put("vNorth", TableInfo.Column("vNorth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAutoPilotControls.put("vUp", TableInfo.Column("vUp", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAutoPilotControls.put("yawSpeed", TableInfo.Column("yawSpeed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAutoPilotControls.put("pitchSpeed", TableInfo.Column("pitchSpeed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAutoPilotControls.put("time", TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysAutoPilotControls = mutableSetOf<TableInfo.ForeignKey>()
                val _indicesAutoPilotControls = mutableSetOf<TableInfo.Index>()
                val _infoAutoPilotControls = TableInfo("AutoPilotControls", _columnsAutoPilotControls, _foreignKeysAutoPilotControls, _indicesAutoPilotControls)
                val _existingAutoPilotControls = TableInfo.read(connection, "AutoPilotControls")
                if (!_infoAutoPilotControls.equals(_existingAutoPilotControls)) {
                    return RoomOpenDelegate.ValidationResult(false, "AutoPilotControls(com.torbenor.core.AutoPilotControls).\n" +
                            " Expected:\n" + _infoAutoPilotControls + "\n" +
                            " Found:\n" + _existingAutoPilotControls)
                }
                // Event rows hold free-text tags and description as NOT NULL TEXT, with no indices
                // or foreign keys expected.
                val _columnsEvent = mutableMapOf<String, TableInfo.Column>()
                _columnsEvent.put("uid", TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsEvent.put("tags", TableInfo.Column("tags", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsEvent.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsEvent.put("time", TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysEvent = mutableSetOf<TableInfo.ForeignKey>()
                val _indicesEvent = mutableSetOf<TableInfo.Index>()
                val _infoEvent = TableInfo("Event", _columnsEvent, _foreignKeysEvent, _indicesEvent)
                val _existingEvent = TableInfo.read(connection, "Event")
                if (!_infoEvent.equals(_existingEvent)) {
                    return RoomOpenDelegate.ValidationResult(false, "Event(com.torbenor.core.Event).\n" +
                            " Expected:\n" + _infoEvent + "\n" +
                            " Found:\n" + _existingEvent)
                }
                val _columnsDistanceSensorsMeasure = mutableMapOf<String, TableInfo.Column>()
                _columnsDistanceSensorsMeasure.put("uid", TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                // notNull false here mirrors the nullable upward and downward columns in
                // createAllTables.
                _columnsDistanceSensorsMeasure.put("upward", TableInfo.Column("upward", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDistanceSensorsMeasure.put("downward", TableInfo.Column("downward", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDistanceSensorsMeasure.put("horizontalDistances", TableInfo.Column("horizontalDistances", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDistanceSensorsMeasure.put("time", TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysDistanceSensorsMeasure = mutableSetOf<TableInfo.ForeignKey>()
                val _indicesDistanceSensorsMeasure = mutableSetOf<TableInfo.Index>()
                val _infoDistanceSensorsMeasure = TableInfo("DistanceSensorsMeasure", _columnsDistanceSensorsMeasure, _foreignKeysDistanceSensorsMeasure, _indicesDistanceSensorsMeasure)
                val _existingDistanceSensorsMeasure = TableInfo.read(connection, "DistanceSensorsMeasure")
                if (!_infoDistanceSensorsMeasure.equals(_existingDistanceSensorsMeasure)) {
                    return RoomOpenDelegate.ValidationResult(false, "DistanceSensorsMeasure(com.torbenor.core.DistanceSensorsMeasure).\n" +
                            " Expected:\n" + _infoDistanceSensorsMeasure + "\n" +
                            " Found:\n" + _existingDistanceSensorsMeasure)
                }
                // This is reached only when all four tables matched, and the null message signals
                // success.
                return RoomOpenDelegate.ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    protected override fun createInvalidationTracker(): InvalidationTracker {
        // Both maps are empty because the schema has no FTS shadow tables and no views that would
        // map onto base tables.
        val _shadowTablesMap = mutableMapOf<String, String>()
        val _viewTables = mutableMapOf<String, MutableSet<String>>()
        // The trailing names are the tables whose changes the tracker watches; a new entity table
        // must be added here as well as in createAllTables.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "DroneAttitude", "AutoPilotControls", "Event", "DistanceSensorsMeasure")
    }

    public override fun clearAllTables() {
        // The first argument is false because no table declares foreign keys. The rows of the
        // listed tables are deleted, and the schema and room_master_table are kept.
        super.performClear(false, "DroneAttitude", "AutoPilotControls", "Event", "DistanceSensorsMeasure")
    }

    /**
     * This maps each DAO interface to the converter classes its implementation reports needing, so
     * Room can check at build time that matching converters were supplied.
     */
    protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap = mutableMapOf<KClass<*>, List<KClass<*>>>()
        _typeConvertersMap.put(DroneAttitudeDao::class, DroneAttitudeDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(AutoPilotControlsDao::class, AutoPilotControlsDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(EventsDao::class, EventsDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(DistanceSensorsMeasureDao::class, DistanceSensorsMeasureDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    /**
     * The empty set means Room needs no AutoMigrationSpec instances for this database.
     */
    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet = mutableSetOf<KClass<out AutoMigrationSpec>>()
        return _autoMigrationSpecsSet
    }

    /**
     * This contributes no automatic migrations, so the spec map passed in goes unused.
     */
    public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations = mutableListOf<Migration>()
        return _autoMigrations
    }

    /**
     * Each accessor reads its lazy field, so the first call to any accessor builds that DAO and
     * later calls return the cached object.
     */
    public override fun attitudeDao(): DroneAttitudeDao = _droneAttitudeDao.value

    public override fun controlsDao(): AutoPilotControlsDao = _autoPilotControlsDao.value

    public override fun eventsDao(): EventsDao = _eventsDao.value

    public override fun distanceSensorsMeasureDao(): DistanceSensorsMeasureDao = _distanceSensorsMeasureDao.value
}
