/*
 * Maps Mission rows to and from MissionEntity over a Room database, and reads Keypoint and Photo
 * rows filtered by mission id. Inserts, deletes and full updates go through three statement
 * adapters built once in init. Each query prepares a statement, binds its arguments, looks up
 * column indices by name, steps through the rows into entities and closes the statement in a
 * finally block. Dates, the parameter map and photo metadata pass through one shared Converters
 * instance; the three enums are stored as their constant names through private when-mappers, and
 * the uploaded flag is stored as 1 or 0. One-shot reads return once, while the LiveData and Flow
 * variants run their query again whenever Room reports their table as changed.
 */
package com.torbenor.core.database

import androidx.lifecycle.LiveData
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.torbenor.core.repository.CameraInfo
import java.util.Date
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import org.json.JSONObject

/**
 * Implements MissionDao over the given database. Every member shares the single __db and
 * __converters instances, so a new query written by hand must reuse them to stay consistent with
 * the existing column encodings.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class MissionDao_Impl(
  __db: RoomDatabase,
) : MissionDao {
  /**
   * Target of every call in the class: the perform helpers, createFlow and the invalidation
   * tracker all receive this database.
   */
  private val __db: RoomDatabase

  /**
   * Binds all thirteen Mission columns for insert. It is built in init and reused for every insert
   * call.
   */
  private val __insertAdapterOfMissionEntity: EntityInsertAdapter<MissionEntity>

  /**
   * Shared by the adapter binds and by every row reader. It turns Date into a Long, the parameter
   * map into text and back, and metadata text into a JSONObject, so both directions must stay in
   * step.
   */
  private val __converters: Converters = Converters()

  /**
   * Deletes by primary key only; the other fields of the passed entity are never bound.
   */
  private val __deleteAdapterOfMissionEntity: EntityDeleteOrUpdateAdapter<MissionEntity>

  /**
   * Rewrites every column of the row whose uid matches the entity's uid.
   */
  private val __updateAdapterOfMissionEntity: EntityDeleteOrUpdateAdapter<MissionEntity>
  /**
   * The adapters only read __converters when bind runs. __converters is declared above this block,
   * so it is already set by the time any write happens.
   */
  init {
    this.__db = __db
    // INSERT OR ABORT makes a conflicting row, such as a uid that already exists, fail the
    // statement and throw instead of replacing the row. nullif(?, 0) turns a bound uid of 0 into
    // NULL, so the database picks a new key for an integer primary key. For example, uid 0 gets a
    // fresh id, while uid 7 is stored as 7, or aborts if 7 already exists.
    this.__insertAdapterOfMissionEntity = object : EntityInsertAdapter<MissionEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `Mission` (`uid`,`pilot`,`createdAt`,`blueprintId`,`parameters`,`status`,`topBladeName`,`leftBladeName`,`rightBladeName`,`cameraInfo`,`missionQuality`,`turbineId`,`uploaded`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter numbers 1 to 13 follow the column order in the INSERT text one for one.
      // Reordering either side without the other would write values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: MissionEntity) {
        statement.bindLong(1, entity.uid.toLong())
        statement.bindText(2, entity.pilot)
        // createdAt is stored as the Long the converter produces, and it is read back with
        // fromTimestamp.
        statement.bindLong(3, __converters.dateToTimestamp(entity.createdAt))
        // The entity field calculatorId is written to the column named blueprintId. The readers
        // below map that column back the same way.
        statement.bindText(4, entity.calculatorId)
        // The parameter map is stored as one text value, and stringToMap must be able to parse
        // whatever this produces.
        statement.bindText(5, __converters.mapToString(entity.parameters))
        // The status is stored by constant name, for example STARTED as "STARTED", so renaming a
        // constant changes what gets written.
        val _tmp: String = __MissionStatus_enumToString(entity.status)
        statement.bindText(6, _tmp)
        statement.bindText(7, entity.topBladeName)
        statement.bindText(8, entity.leftBladeName)
        statement.bindText(9, entity.rightBladeName)
        val _tmp_1: String = __CameraInfo_enumToString(entity.cameraInfo)
        statement.bindText(10, _tmp_1)
        val _tmp_2: String = __MissionQuality_enumToString(entity.missionQuality)
        statement.bindText(11, _tmp_2)
        // The Int is widened to Long because SQLite binding works in 64-bit integers.
        statement.bindLong(12, entity.turbineId.toLong())
        // true is stored as 1 and false as 0. The readers treat any value other than 0 as true.
        val _tmp_3: Int = if (entity.uploaded) 1 else 0
        statement.bindLong(13, _tmp_3.toLong())
      }
    }
    // A uid with no matching row deletes nothing and raises no error.
    this.__deleteAdapterOfMissionEntity = object : EntityDeleteOrUpdateAdapter<MissionEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `Mission` WHERE `uid` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: MissionEntity) {
        statement.bindLong(1, entity.uid.toLong())
      }
    }
    // Writes uid back to itself and matches on uid again through parameter 14, so the key never
    // changes through this path. A uid with no matching row leaves the table untouched.
    this.__updateAdapterOfMissionEntity = object : EntityDeleteOrUpdateAdapter<MissionEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `Mission` SET `uid` = ?,`pilot` = ?,`createdAt` = ?,`blueprintId` = ?,`parameters` = ?,`status` = ?,`topBladeName` = ?,`leftBladeName` = ?,`rightBladeName` = ?,`cameraInfo` = ?,`missionQuality` = ?,`turbineId` = ?,`uploaded` = ? WHERE `uid` = ?"

      // Parameters 1 to 13 mirror the insert binding exactly. The only addition is the WHERE key
      // in slot 14.
      protected override fun bind(statement: SQLiteStatement, entity: MissionEntity) {
        statement.bindLong(1, entity.uid.toLong())
        statement.bindText(2, entity.pilot)
        statement.bindLong(3, __converters.dateToTimestamp(entity.createdAt))
        statement.bindText(4, entity.calculatorId)
        statement.bindText(5, __converters.mapToString(entity.parameters))
        val _tmp: String = __MissionStatus_enumToString(entity.status)
        statement.bindText(6, _tmp)
        statement.bindText(7, entity.topBladeName)
        statement.bindText(8, entity.leftBladeName)
        statement.bindText(9, entity.rightBladeName)
        val _tmp_1: String = __CameraInfo_enumToString(entity.cameraInfo)
        statement.bindText(10, _tmp_1)
        val _tmp_2: String = __MissionQuality_enumToString(entity.missionQuality)
        statement.bindText(11, _tmp_2)
        statement.bindLong(12, entity.turbineId.toLong())
        val _tmp_3: Int = if (entity.uploaded) 1 else 0
        statement.bindLong(13, _tmp_3.toLong())
        // Binds the WHERE clause with the same uid that was bound in slot 1.
        statement.bindLong(14, entity.uid.toLong())
      }
    }
  }

  /**
   * In performSuspending, the arguments false and true mean a writable connection inside a
   * transaction. Because the function returns Unit, the row id the insert produced is not passed
   * back to the caller.
   */
  public override suspend fun insert(mission: MissionEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfMissionEntity.insert(_connection, mission)
  }

  /**
   * The affected-row count from handle is discarded, so a caller cannot tell whether a row was
   * actually removed.
   */
  public override suspend fun delete(mission: MissionEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfMissionEntity.handle(_connection, mission)
  }

  /**
   * A missing uid updates zero rows without any signal. A conflict aborts the statement and
   * throws.
   */
  public override suspend fun update(mission: MissionEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfMissionEntity.handle(_connection, mission)
  }

  /**
   * Returns LiveData that runs the query again whenever the Keypoint table is invalidated, and
   * only changes to Keypoint trigger it. The query runs outside a transaction.
   */
  public override fun getKeypoints(missionId: Int): LiveData<List<KeypointEntity>> {
    val _sql: String = "SELECT * FROM Keypoint WHERE missionId = ?"
    return __db.invalidationTracker.createLiveData(
      tableNames = arrayOf("Keypoint"),
      inTransaction = false
    ) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement even when a column lookup or a row conversion
      // throws.
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, missionId.toLong())
        // Each column index is resolved by name once, before the loop. A column missing from the
        // SELECT * result throws here, so a renamed column fails on the first query rather than
        // returning wrong data.
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfMissionId: Int = getColumnIndexOrThrow(_stmt, "missionId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAltitude: Int = getColumnIndexOrThrow(_stmt, "altitude")
        val _columnIndexOfPitch: Int = getColumnIndexOrThrow(_stmt, "pitch")
        val _columnIndexOfYaw: Int = getColumnIndexOrThrow(_stmt, "yaw")
        val _columnIndexOfFrontDistanceToObstacle: Int = getColumnIndexOrThrow(_stmt,
            "frontDistanceToObstacle")
        val _result: MutableList<KeypointEntity> = mutableListOf()
        // step() returns false once the rows run out. A mission with no keypoints yields an empty
        // list, not an error.
        while (_stmt.step()) {
          val _item: KeypointEntity
          val _tmpUid: Int
          // Columns are read as Long and narrowed with toInt(), which keeps only the low 32 bits
          // of the stored value.
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpMissionId: Int
          _tmpMissionId = _stmt.getLong(_columnIndexOfMissionId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          val _tmpAltitude: Double
          _tmpAltitude = _stmt.getDouble(_columnIndexOfAltitude)
          val _tmpPitch: Double
          _tmpPitch = _stmt.getDouble(_columnIndexOfPitch)
          val _tmpYaw: Double
          _tmpYaw = _stmt.getDouble(_columnIndexOfYaw)
          val _tmpFrontDistanceToObstacle: Double
          _tmpFrontDistanceToObstacle = _stmt.getDouble(_columnIndexOfFrontDistanceToObstacle)
          // The arguments are positional, so their order must match the KeypointEntity constructor
          // parameter order.
          _item = KeypointEntity(_tmpUid,_tmpMissionId,_tmpName,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpPitch,_tmpYaw,_tmpFrontDistanceToObstacle)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same query and mapping as getKeypoints, but only once, blocking the calling thread.
   * performBlocking is called as read-only and without a transaction.
   */
  public override fun findKeypoints(missionId: Int): List<KeypointEntity> {
    val _sql: String = "SELECT * FROM Keypoint WHERE missionId = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, missionId.toLong())
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfMissionId: Int = getColumnIndexOrThrow(_stmt, "missionId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAltitude: Int = getColumnIndexOrThrow(_stmt, "altitude")
        val _columnIndexOfPitch: Int = getColumnIndexOrThrow(_stmt, "pitch")
        val _columnIndexOfYaw: Int = getColumnIndexOrThrow(_stmt, "yaw")
        val _columnIndexOfFrontDistanceToObstacle: Int = getColumnIndexOrThrow(_stmt,
            "frontDistanceToObstacle")
        val _result: MutableList<KeypointEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: KeypointEntity
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpMissionId: Int
          _tmpMissionId = _stmt.getLong(_columnIndexOfMissionId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          val _tmpAltitude: Double
          _tmpAltitude = _stmt.getDouble(_columnIndexOfAltitude)
          val _tmpPitch: Double
          _tmpPitch = _stmt.getDouble(_columnIndexOfPitch)
          val _tmpYaw: Double
          _tmpYaw = _stmt.getDouble(_columnIndexOfYaw)
          val _tmpFrontDistanceToObstacle: Double
          _tmpFrontDistanceToObstacle = _stmt.getDouble(_columnIndexOfFrontDistanceToObstacle)
          _item = KeypointEntity(_tmpUid,_tmpMissionId,_tmpName,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpPitch,_tmpYaw,_tmpFrontDistanceToObstacle)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Blocking, read-only read of every Photo row whose missionId matches. No rows gives an empty
   * list.
   */
  public override fun findPhotos(missionId: Int): List<PhotoEntity> {
    val _sql: String = "SELECT * FROM Photo WHERE missionId = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, missionId.toLong())
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfFileSuffix: Int = getColumnIndexOrThrow(_stmt, "fileSuffix")
        val _columnIndexOfDroneSerialNumber: Int = getColumnIndexOrThrow(_stmt,
            "droneSerialNumber")
        val _columnIndexOfCameraSerialNumber: Int = getColumnIndexOrThrow(_stmt,
            "cameraSerialNumber")
        // creationDate is stored as a Long, read here and converted back with fromTimestamp below.
        val _columnIndexOfCreationDate: Int = getColumnIndexOrThrow(_stmt, "creationDate")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfMetadata: Int = getColumnIndexOrThrow(_stmt, "metadata")
        val _columnIndexOfMissionId: Int = getColumnIndexOrThrow(_stmt, "missionId")
        val _result: MutableList<PhotoEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PhotoEntity
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpFileSuffix: String
          _tmpFileSuffix = _stmt.getText(_columnIndexOfFileSuffix)
          val _tmpDroneSerialNumber: String
          _tmpDroneSerialNumber = _stmt.getText(_columnIndexOfDroneSerialNumber)
          val _tmpCameraSerialNumber: String
          _tmpCameraSerialNumber = _stmt.getText(_columnIndexOfCameraSerialNumber)
          val _tmpCreationDate: Date
          val _tmp: Long
          _tmp = _stmt.getLong(_columnIndexOfCreationDate)
          _tmpCreationDate = __converters.fromTimestamp(_tmp)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          // metadata is the only nullable column read in this class.
          val _tmpMetadata: JSONObject?
          val _tmpStr: String?
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmpStr = null
          } else {
            _tmpStr = _stmt.getText(_columnIndexOfMetadata)
          }
          // The converter runs only for non-null text. For example, a NULL column gives null
          // metadata, while stored text is parsed by stringToJson.
          val _tmp_1: JSONObject? = _tmpStr?.let { __converters.stringToJson(it) }
          _tmpMetadata = _tmp_1
          val _tmpMissionId: Int
          _tmpMissionId = _stmt.getLong(_columnIndexOfMissionId).toInt()
          // The arguments are positional, with missionId last, matching the PhotoEntity
          // constructor order.
          _item =
              PhotoEntity(_tmpUid,_tmpFileSuffix,_tmpDroneSerialNumber,_tmpCameraSerialNumber,_tmpCreationDate,_tmpFileSize,_tmpMetadata,_tmpMissionId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Blocking, read-only lookup of a single mission by uid. Only the first row stepped is mapped.
   * With no matching row the call throws instead of returning null.
   */
  public override fun findById(missionId: Int): MissionEntity {
    val _sql: String = "SELECT * FROM Mission WHERE uid = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, missionId.toLong())
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfPilot: Int = getColumnIndexOrThrow(_stmt, "pilot")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        // The blueprintId column fills the entity's calculatorId, mirroring slot 4 of the write
        // adapters.
        val _columnIndexOfCalculatorId: Int = getColumnIndexOrThrow(_stmt, "blueprintId")
        val _columnIndexOfParameters: Int = getColumnIndexOrThrow(_stmt, "parameters")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTopBladeName: Int = getColumnIndexOrThrow(_stmt, "topBladeName")
        val _columnIndexOfLeftBladeName: Int = getColumnIndexOrThrow(_stmt, "leftBladeName")
        val _columnIndexOfRightBladeName: Int = getColumnIndexOrThrow(_stmt, "rightBladeName")
        val _columnIndexOfCameraInfo: Int = getColumnIndexOrThrow(_stmt, "cameraInfo")
        val _columnIndexOfMissionQuality: Int = getColumnIndexOrThrow(_stmt, "missionQuality")
        val _columnIndexOfTurbineId: Int = getColumnIndexOrThrow(_stmt, "turbineId")
        val _columnIndexOfUploaded: Int = getColumnIndexOrThrow(_stmt, "uploaded")
        val _result: MissionEntity
        if (_stmt.step()) {
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpPilot: String
          _tmpPilot = _stmt.getText(_columnIndexOfPilot)
          val _tmpCreatedAt: Date
          val _tmp: Long
          _tmp = _stmt.getLong(_columnIndexOfCreatedAt)
          _tmpCreatedAt = __converters.fromTimestamp(_tmp)
          val _tmpCalculatorId: String
          _tmpCalculatorId = _stmt.getText(_columnIndexOfCalculatorId)
          val _tmpParameters: Map<String, String>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfParameters)
          // The stored text is turned back into the parameter map by the same converter whose
          // mapToString wrote it.
          _tmpParameters = __converters.stringToMap(_tmp_1)
          val _tmpStatus: MissionStatus
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfStatus)
          // Unknown status text throws IllegalArgumentException, which aborts the whole read.
          _tmpStatus = __MissionStatus_stringToEnum(_tmp_2)
          val _tmpTopBladeName: String
          _tmpTopBladeName = _stmt.getText(_columnIndexOfTopBladeName)
          val _tmpLeftBladeName: String
          _tmpLeftBladeName = _stmt.getText(_columnIndexOfLeftBladeName)
          val _tmpRightBladeName: String
          _tmpRightBladeName = _stmt.getText(_columnIndexOfRightBladeName)
          val _tmpCameraInfo: CameraInfo
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfCameraInfo)
          _tmpCameraInfo = __CameraInfo_stringToEnum(_tmp_3)
          val _tmpMissionQuality: MissionQuality
          val _tmp_4: String
          _tmp_4 = _stmt.getText(_columnIndexOfMissionQuality)
          _tmpMissionQuality = __MissionQuality_stringToEnum(_tmp_4)
          val _tmpTurbineId: Int
          _tmpTurbineId = _stmt.getLong(_columnIndexOfTurbineId).toInt()
          val _tmpUploaded: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfUploaded).toInt()
          // Any nonzero value reads as true. For example, 1 gives true, 0 gives false and 2 gives
          // true.
          _tmpUploaded = _tmp_5 != 0
          _result =
              MissionEntity(_tmpUid,_tmpPilot,_tmpCreatedAt,_tmpCalculatorId,_tmpParameters,_tmpStatus,_tmpTopBladeName,_tmpLeftBladeName,_tmpRightBladeName,_tmpCameraInfo,_tmpMissionQuality,_tmpTurbineId,_tmpUploaded)
        } else {
          // error() throws IllegalStateException. In findById this reaches the caller directly; in
          // the flow variant it surfaces in the collector.
          error("The query result was empty, but expected a single row to return a NON-NULL object of type 'com.torbenor.core.database.MissionEntity'.")
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the mission again each time the Mission table is invalidated, and createFlow is called
   * with no transaction. If the row is deleted while someone is collecting, the next run reaches
   * the empty-result branch and throws into the collector.
   */
  public override fun getMissionFlow(missionId: Int): Flow<MissionEntity> {
    val _sql: String = "SELECT * FROM Mission WHERE uid = ?"
    return createFlow(__db, false, arrayOf("Mission")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, missionId.toLong())
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfPilot: Int = getColumnIndexOrThrow(_stmt, "pilot")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfCalculatorId: Int = getColumnIndexOrThrow(_stmt, "blueprintId")
        val _columnIndexOfParameters: Int = getColumnIndexOrThrow(_stmt, "parameters")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTopBladeName: Int = getColumnIndexOrThrow(_stmt, "topBladeName")
        val _columnIndexOfLeftBladeName: Int = getColumnIndexOrThrow(_stmt, "leftBladeName")
        val _columnIndexOfRightBladeName: Int = getColumnIndexOrThrow(_stmt, "rightBladeName")
        val _columnIndexOfCameraInfo: Int = getColumnIndexOrThrow(_stmt, "cameraInfo")
        val _columnIndexOfMissionQuality: Int = getColumnIndexOrThrow(_stmt, "missionQuality")
        val _columnIndexOfTurbineId: Int = getColumnIndexOrThrow(_stmt, "turbineId")
        val _columnIndexOfUploaded: Int = getColumnIndexOrThrow(_stmt, "uploaded")
        val _result: MissionEntity
        if (_stmt.step()) {
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpPilot: String
          _tmpPilot = _stmt.getText(_columnIndexOfPilot)
          val _tmpCreatedAt: Date
          val _tmp: Long
          _tmp = _stmt.getLong(_columnIndexOfCreatedAt)
          _tmpCreatedAt = __converters.fromTimestamp(_tmp)
          val _tmpCalculatorId: String
          _tmpCalculatorId = _stmt.getText(_columnIndexOfCalculatorId)
          val _tmpParameters: Map<String, String>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfParameters)
          _tmpParameters = __converters.stringToMap(_tmp_1)
          val _tmpStatus: MissionStatus
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __MissionStatus_stringToEnum(_tmp_2)
          val _tmpTopBladeName: String
          _tmpTopBladeName = _stmt.getText(_columnIndexOfTopBladeName)
          val _tmpLeftBladeName: String
          _tmpLeftBladeName = _stmt.getText(_columnIndexOfLeftBladeName)
          val _tmpRightBladeName: String
          _tmpRightBladeName = _stmt.getText(_columnIndexOfRightBladeName)
          val _tmpCameraInfo: CameraInfo
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfCameraInfo)
          _tmpCameraInfo = __CameraInfo_stringToEnum(_tmp_3)
          val _tmpMissionQuality: MissionQuality
          val _tmp_4: String
          _tmp_4 = _stmt.getText(_columnIndexOfMissionQuality)
          _tmpMissionQuality = __MissionQuality_stringToEnum(_tmp_4)
          val _tmpTurbineId: Int
          _tmpTurbineId = _stmt.getLong(_columnIndexOfTurbineId).toInt()
          val _tmpUploaded: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfUploaded).toInt()
          _tmpUploaded = _tmp_5 != 0
          _result =
              MissionEntity(_tmpUid,_tmpPilot,_tmpCreatedAt,_tmpCalculatorId,_tmpParameters,_tmpStatus,_tmpTopBladeName,_tmpLeftBladeName,_tmpRightBladeName,_tmpCameraInfo,_tmpMissionQuality,_tmpTurbineId,_tmpUploaded)
        } else {
          error("The query result was empty, but expected a single row to return a NON-NULL object of type 'com.torbenor.core.database.MissionEntity'.")
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Suspending, read-only read of every Mission row with no filter and no ORDER BY, so the row
   * order is whatever the database returns.
   */
  public override suspend fun getAll(): List<MissionEntity> {
    val _sql: String = "SELECT * FROM Mission"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfPilot: Int = getColumnIndexOrThrow(_stmt, "pilot")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfCalculatorId: Int = getColumnIndexOrThrow(_stmt, "blueprintId")
        val _columnIndexOfParameters: Int = getColumnIndexOrThrow(_stmt, "parameters")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTopBladeName: Int = getColumnIndexOrThrow(_stmt, "topBladeName")
        val _columnIndexOfLeftBladeName: Int = getColumnIndexOrThrow(_stmt, "leftBladeName")
        val _columnIndexOfRightBladeName: Int = getColumnIndexOrThrow(_stmt, "rightBladeName")
        val _columnIndexOfCameraInfo: Int = getColumnIndexOrThrow(_stmt, "cameraInfo")
        val _columnIndexOfMissionQuality: Int = getColumnIndexOrThrow(_stmt, "missionQuality")
        val _columnIndexOfTurbineId: Int = getColumnIndexOrThrow(_stmt, "turbineId")
        val _columnIndexOfUploaded: Int = getColumnIndexOrThrow(_stmt, "uploaded")
        val _result: MutableList<MissionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MissionEntity
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpPilot: String
          _tmpPilot = _stmt.getText(_columnIndexOfPilot)
          val _tmpCreatedAt: Date
          val _tmp: Long
          _tmp = _stmt.getLong(_columnIndexOfCreatedAt)
          _tmpCreatedAt = __converters.fromTimestamp(_tmp)
          val _tmpCalculatorId: String
          _tmpCalculatorId = _stmt.getText(_columnIndexOfCalculatorId)
          val _tmpParameters: Map<String, String>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfParameters)
          _tmpParameters = __converters.stringToMap(_tmp_1)
          val _tmpStatus: MissionStatus
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __MissionStatus_stringToEnum(_tmp_2)
          val _tmpTopBladeName: String
          _tmpTopBladeName = _stmt.getText(_columnIndexOfTopBladeName)
          val _tmpLeftBladeName: String
          _tmpLeftBladeName = _stmt.getText(_columnIndexOfLeftBladeName)
          val _tmpRightBladeName: String
          _tmpRightBladeName = _stmt.getText(_columnIndexOfRightBladeName)
          val _tmpCameraInfo: CameraInfo
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfCameraInfo)
          _tmpCameraInfo = __CameraInfo_stringToEnum(_tmp_3)
          val _tmpMissionQuality: MissionQuality
          val _tmp_4: String
          _tmp_4 = _stmt.getText(_columnIndexOfMissionQuality)
          _tmpMissionQuality = __MissionQuality_stringToEnum(_tmp_4)
          val _tmpTurbineId: Int
          _tmpTurbineId = _stmt.getLong(_columnIndexOfTurbineId).toInt()
          val _tmpUploaded: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfUploaded).toInt()
          _tmpUploaded = _tmp_5 != 0
          _item =
              MissionEntity(_tmpUid,_tmpPilot,_tmpCreatedAt,_tmpCalculatorId,_tmpParameters,_tmpStatus,_tmpTopBladeName,_tmpLeftBladeName,_tmpRightBladeName,_tmpCameraInfo,_tmpMissionQuality,_tmpTurbineId,_tmpUploaded)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query and mapping as getAll, but it emits a new list on every change to the Mission
   * table.
   */
  public override fun getAllFlow(): Flow<List<MissionEntity>> {
    val _sql: String = "SELECT * FROM Mission"
    return createFlow(__db, false, arrayOf("Mission")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfPilot: Int = getColumnIndexOrThrow(_stmt, "pilot")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfCalculatorId: Int = getColumnIndexOrThrow(_stmt, "blueprintId")
        val _columnIndexOfParameters: Int = getColumnIndexOrThrow(_stmt, "parameters")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTopBladeName: Int = getColumnIndexOrThrow(_stmt, "topBladeName")
        val _columnIndexOfLeftBladeName: Int = getColumnIndexOrThrow(_stmt, "leftBladeName")
        val _columnIndexOfRightBladeName: Int = getColumnIndexOrThrow(_stmt, "rightBladeName")
        val _columnIndexOfCameraInfo: Int = getColumnIndexOrThrow(_stmt, "cameraInfo")
        val _columnIndexOfMissionQuality: Int = getColumnIndexOrThrow(_stmt, "missionQuality")
        val _columnIndexOfTurbineId: Int = getColumnIndexOrThrow(_stmt, "turbineId")
        val _columnIndexOfUploaded: Int = getColumnIndexOrThrow(_stmt, "uploaded")
        val _result: MutableList<MissionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MissionEntity
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpPilot: String
          _tmpPilot = _stmt.getText(_columnIndexOfPilot)
          val _tmpCreatedAt: Date
          val _tmp: Long
          _tmp = _stmt.getLong(_columnIndexOfCreatedAt)
          _tmpCreatedAt = __converters.fromTimestamp(_tmp)
          val _tmpCalculatorId: String
          _tmpCalculatorId = _stmt.getText(_columnIndexOfCalculatorId)
          val _tmpParameters: Map<String, String>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfParameters)
          _tmpParameters = __converters.stringToMap(_tmp_1)
          val _tmpStatus: MissionStatus
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __MissionStatus_stringToEnum(_tmp_2)
          val _tmpTopBladeName: String
          _tmpTopBladeName = _stmt.getText(_columnIndexOfTopBladeName)
          val _tmpLeftBladeName: String
          _tmpLeftBladeName = _stmt.getText(_columnIndexOfLeftBladeName)
          val _tmpRightBladeName: String
          _tmpRightBladeName = _stmt.getText(_columnIndexOfRightBladeName)
          val _tmpCameraInfo: CameraInfo
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfCameraInfo)
          _tmpCameraInfo = __CameraInfo_stringToEnum(_tmp_3)
          val _tmpMissionQuality: MissionQuality
          val _tmp_4: String
          _tmp_4 = _stmt.getText(_columnIndexOfMissionQuality)
          _tmpMissionQuality = __MissionQuality_stringToEnum(_tmp_4)
          val _tmpTurbineId: Int
          _tmpTurbineId = _stmt.getLong(_columnIndexOfTurbineId).toInt()
          val _tmpUploaded: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfUploaded).toInt()
          _tmpUploaded = _tmp_5 != 0
          _item =
              MissionEntity(_tmpUid,_tmpPilot,_tmpCreatedAt,_tmpCalculatorId,_tmpParameters,_tmpStatus,_tmpTopBladeName,_tmpLeftBladeName,_tmpRightBladeName,_tmpCameraInfo,_tmpMissionQuality,_tmpTurbineId,_tmpUploaded)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * LiveData form of the full Mission list. Changes to the Mission table alone trigger a refresh.
   */
  public override fun getAllObservable(): LiveData<List<MissionEntity>> {
    val _sql: String = "SELECT * FROM Mission"
    return __db.invalidationTracker.createLiveData(
      tableNames = arrayOf("Mission"),
      inTransaction = false
    ) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfPilot: Int = getColumnIndexOrThrow(_stmt, "pilot")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfCalculatorId: Int = getColumnIndexOrThrow(_stmt, "blueprintId")
        val _columnIndexOfParameters: Int = getColumnIndexOrThrow(_stmt, "parameters")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTopBladeName: Int = getColumnIndexOrThrow(_stmt, "topBladeName")
        val _columnIndexOfLeftBladeName: Int = getColumnIndexOrThrow(_stmt, "leftBladeName")
        val _columnIndexOfRightBladeName: Int = getColumnIndexOrThrow(_stmt, "rightBladeName")
        val _columnIndexOfCameraInfo: Int = getColumnIndexOrThrow(_stmt, "cameraInfo")
        val _columnIndexOfMissionQuality: Int = getColumnIndexOrThrow(_stmt, "missionQuality")
        val _columnIndexOfTurbineId: Int = getColumnIndexOrThrow(_stmt, "turbineId")
        val _columnIndexOfUploaded: Int = getColumnIndexOrThrow(_stmt, "uploaded")
        val _result: MutableList<MissionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MissionEntity
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpPilot: String
          _tmpPilot = _stmt.getText(_columnIndexOfPilot)
          val _tmpCreatedAt: Date
          val _tmp: Long
          _tmp = _stmt.getLong(_columnIndexOfCreatedAt)
          _tmpCreatedAt = __converters.fromTimestamp(_tmp)
          val _tmpCalculatorId: String
          _tmpCalculatorId = _stmt.getText(_columnIndexOfCalculatorId)
          val _tmpParameters: Map<String, String>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfParameters)
          _tmpParameters = __converters.stringToMap(_tmp_1)
          val _tmpStatus: MissionStatus
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __MissionStatus_stringToEnum(_tmp_2)
          val _tmpTopBladeName: String
          _tmpTopBladeName = _stmt.getText(_columnIndexOfTopBladeName)
          val _tmpLeftBladeName: String
          _tmpLeftBladeName = _stmt.getText(_columnIndexOfLeftBladeName)
          val _tmpRightBladeName: String
          _tmpRightBladeName = _stmt.getText(_columnIndexOfRightBladeName)
          val _tmpCameraInfo: CameraInfo
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfCameraInfo)
          _tmpCameraInfo = __CameraInfo_stringToEnum(_tmp_3)
          val _tmpMissionQuality: MissionQuality
          val _tmp_4: String
          _tmp_4 = _stmt.getText(_columnIndexOfMissionQuality)
          _tmpMissionQuality = __MissionQuality_stringToEnum(_tmp_4)
          val _tmpTurbineId: Int
          _tmpTurbineId = _stmt.getLong(_columnIndexOfTurbineId).toInt()
          val _tmpUploaded: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfUploaded).toInt()
          _tmpUploaded = _tmp_5 != 0
          _item =
              MissionEntity(_tmpUid,_tmpPilot,_tmpCreatedAt,_tmpCalculatorId,_tmpParameters,_tmpStatus,_tmpTopBladeName,_tmpLeftBladeName,_tmpRightBladeName,_tmpCameraInfo,_tmpMissionQuality,_tmpTurbineId,_tmpUploaded)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Updates only the status column of the matching row, inside a write transaction. A uid with no
   * row changes nothing and raises no error.
   */
  public override suspend fun setStatus(status: MissionStatus, missionId: Int): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE Mission SET status = ? WHERE uid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The status is encoded with the same name mapping the adapters use, so the readers can
      // decode it.
      val _tmp: String = __MissionStatus_enumToString(status)
      _stmt.bindText(_argIndex, _tmp)
      // Argument numbers follow the order of the ? marks: first the new value, then the uid.
      _argIndex = 2
      _stmt.bindLong(_argIndex, missionId.toLong())
      // step() runs the UPDATE. Its result is not checked, so the number of changed rows is never
      // reported.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Single-column update of topBladeName. It follows the same pattern and carries the same no-row
   * behaviour as setStatus.
   */
  public override suspend fun editTopBladeName(topBladeName: String, missionId: Int): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE Mission SET topBladeName = ? WHERE uid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, topBladeName)
      _argIndex = 2
      _stmt.bindLong(_argIndex, missionId.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Single-column update of leftBladeName for the given uid, run in a write transaction.
   */
  public override suspend fun editLeftBladeName(leftBladeName: String, missionId: Int): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE Mission SET leftBladeName = ? WHERE uid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, leftBladeName)
      _argIndex = 2
      _stmt.bindLong(_argIndex, missionId.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Single-column update of rightBladeName for the given uid. Nothing happens if no row matches.
   */
  public override suspend fun editRightBladeName(rightBladeName: String, missionId: Int): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE Mission SET rightBladeName = ? WHERE uid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, rightBladeName)
      _argIndex = 2
      _stmt.bindLong(_argIndex, missionId.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * The when is exhaustive, so adding a MissionStatus constant stops compilation until it is
   * mapped here. Each string equals its constant name.
   */
  private fun __MissionStatus_enumToString(_value: MissionStatus): String = when (_value) {
    MissionStatus.NOT_STARTED -> "NOT_STARTED"
    MissionStatus.STARTED -> "STARTED"
    MissionStatus.ABORTED -> "ABORTED"
    MissionStatus.FINISHED -> "FINISHED"
  }

  /**
   * Writes camera names such as P1_35 as "P1_35". These strings must match the cases in
   * __CameraInfo_stringToEnum.
   */
  private fun __CameraInfo_enumToString(_value: CameraInfo): String = when (_value) {
    CameraInfo.ONBOARD -> "ONBOARD"
    CameraInfo.P1_35 -> "P1_35"
    CameraInfo.P1_50 -> "P1_50"
    CameraInfo.H30T -> "H30T"
  }

  /**
   * Each quality level is stored by its constant name, and the reverse mapper reads the same four
   * strings.
   */
  private fun __MissionQuality_enumToString(_value: MissionQuality): String = when (_value) {
    MissionQuality.FAR_AWAY -> "FAR_AWAY"
    MissionQuality.STD_QUALITY -> "STD_QUALITY"
    MissionQuality.HIGH_QUALITY -> "HIGH_QUALITY"
    MissionQuality.CUSTOM -> "CUSTOM"
  }

  /**
   * Reverses __MissionStatus_enumToString. Text that matches none of the four names, including
   * text written under an older constant name, throws IllegalArgumentException.
   */
  private fun __MissionStatus_stringToEnum(_value: String): MissionStatus = when (_value) {
    "NOT_STARTED" -> MissionStatus.NOT_STARTED
    "STARTED" -> MissionStatus.STARTED
    "ABORTED" -> MissionStatus.ABORTED
    "FINISHED" -> MissionStatus.FINISHED
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * The case order differs from the writer, which does not matter. What matters is that each of
   * the four strings appears in both mappers.
   */
  private fun __CameraInfo_stringToEnum(_value: String): CameraInfo = when (_value) {
    "ONBOARD" -> CameraInfo.ONBOARD
    "H30T" -> CameraInfo.H30T
    "P1_35" -> CameraInfo.P1_35
    "P1_50" -> CameraInfo.P1_50
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Any stored quality text outside these four strings makes the read throw, so renaming a
   * constant also requires migrating the existing rows.
   */
  private fun __MissionQuality_stringToEnum(_value: String): MissionQuality = when (_value) {
    "STD_QUALITY" -> MissionQuality.STD_QUALITY
    "HIGH_QUALITY" -> MissionQuality.HIGH_QUALITY
    "FAR_AWAY" -> MissionQuality.FAR_AWAY
    "CUSTOM" -> MissionQuality.CUSTOM
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Holds the class-level converter list for this DAO.
   */
  public companion object {
    /**
     * Returns an empty list, so no converter instances are supplied from outside. __converters is
     * created directly inside this class instead.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
