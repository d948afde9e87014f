/*
 * Stores and reads wind-turbine rows in a Room database for the TurbineDao contract, and lists the
 * missions attached to a turbine. Writes of whole entities go through two adapters built once in
 * the constructor; reads and single-column updates prepare their own SQL on the connection Room
 * hands them. Blocking calls go through performBlocking, suspending updates through
 * performSuspending, and the two Flow readers and the LiveData reader are re-run by Room whenever
 * the tables they name change. Each hand-written query closes its statement in a finally block.
 * Mission rows also need the shared Converters instance and three private text-to-enum mappers.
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

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION"])
public class TurbineDao_Impl(
  __db: RoomDatabase,
) : TurbineDao {
  /**
   * One Converters instance per DAO, used only when mapping mission rows: createdAt goes from a
   * stored long to a Date, and parameters goes from stored text to a Map.
   */
  private val __converters: Converters = Converters()

  /**
   * Every read and write is routed through this database; it is assigned in init before the
   * adapters that depend on it are built.
   */
  private val __db: RoomDatabase

  /**
   * Writes whole TurbineEntity rows with INSERT OR REPLACE, so inserting an entity whose uid
   * already exists overwrites that row instead of failing.
   */
  private val __insertAdapterOfTurbineEntity: EntityInsertAdapter<TurbineEntity>

  /**
   * Deletes rows by primary key only; the entity's other fields are ignored when matching.
   */
  private val __deleteAdapterOfTurbineEntity: EntityDeleteOrUpdateAdapter<TurbineEntity>
  /**
   * The two adapter fields are vals with no initializer, so they must be assigned here; building
   * them once lets every insert and delete reuse the same SQL text and binding logic.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfTurbineEntity = object : EntityInsertAdapter<TurbineEntity>() {
      // nullif(?, 0) stores a NULL key when the bound uid is 0, so an entity that still has uid 0
      // gets a key assigned by the table. For example, uid 0 inserts a new row, while uid 7
      // replaces the existing row 7 if there is one. The thirteen placeholders follow the column
      // list in order.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `Turbine` (`uid`,`campaignId`,`name`,`farmName`,`isEdited`,`latitude`,`longitude`,`firstRemoteBladeName`,`secondRemoteBladeName`,`thirdRemoteBladeName`,`editedFirstBladeName`,`editedSecondBladeName`,`editedThirdBladeName`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter positions 1 to 13 must match the column order in createQuery above; adding or
      // reordering a column means changing both places together.
      protected override fun bind(statement: SQLiteStatement, entity: TurbineEntity) {
        statement.bindLong(1, entity.uid.toLong())
        statement.bindLong(2, entity.campaignId.toLong())
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.farmName)
        // Booleans are stored as integers, 1 for true and 0 for false; the readers below treat any
        // non-zero value as true.
        val _tmp: Int = if (entity.isEdited) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        val _tmpLatitude: Double? = entity.latitude
        // Nullable fields are checked first because bindDouble and bindText take non-null values;
        // a null latitude is stored as SQL NULL rather than 0.0, so the readers can give it back
        // as null.
        if (_tmpLatitude == null) {
          statement.bindNull(6)
        } else {
          statement.bindDouble(6, _tmpLatitude)
        }
        val _tmpLongitude: Double? = entity.longitude
        if (_tmpLongitude == null) {
          statement.bindNull(7)
        } else {
          statement.bindDouble(7, _tmpLongitude)
        }
        // The three remote blade names and the three edited blade names follow the same
        // null-or-value pattern in positions 8 to 13.
        val _tmpFirstRemoteBladeName: String? = entity.firstRemoteBladeName
        if (_tmpFirstRemoteBladeName == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpFirstRemoteBladeName)
        }
        val _tmpSecondRemoteBladeName: String? = entity.secondRemoteBladeName
        if (_tmpSecondRemoteBladeName == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpSecondRemoteBladeName)
        }
        val _tmpThirdRemoteBladeName: String? = entity.thirdRemoteBladeName
        if (_tmpThirdRemoteBladeName == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpThirdRemoteBladeName)
        }
        val _tmpEditedFirstBladeName: String? = entity.editedFirstBladeName
        if (_tmpEditedFirstBladeName == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpEditedFirstBladeName)
        }
        val _tmpEditedSecondBladeName: String? = entity.editedSecondBladeName
        if (_tmpEditedSecondBladeName == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpEditedSecondBladeName)
        }
        val _tmpEditedThirdBladeName: String? = entity.editedThirdBladeName
        if (_tmpEditedThirdBladeName == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpEditedThirdBladeName)
        }
      }
    }
    this.__deleteAdapterOfTurbineEntity = object : EntityDeleteOrUpdateAdapter<TurbineEntity>() {
      // Only parameter 1, the uid, is bound. A uid that matches no row deletes nothing and raises
      // no error.
      protected override fun createQuery(): String = "DELETE FROM `Turbine` WHERE `uid` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TurbineEntity) {
        statement.bindLong(1, entity.uid.toLong())
      }
    }
  }

  /**
   * Runs on the calling thread and blocks until done; the flags mark the work as a write (not
   * read-only) inside a transaction.
   */
  public override fun insert(turbine: TurbineEntity): Unit = performBlocking(__db, false, true) {
      _connection ->
    __insertAdapterOfTurbineEntity.insert(_connection, turbine)
  }

  /**
   * The whole list is written under a single transaction instead of one transaction per row; an
   * empty list writes nothing.
   */
  public override fun insertAll(turbines: List<TurbineEntity>): Unit = performBlocking(__db, false,
      true) { _connection ->
    __insertAdapterOfTurbineEntity.insert(_connection, turbines)
  }

  /**
   * Removes the row whose uid equals turbine.uid, using the delete adapter.
   */
  public override fun delete(turbine: TurbineEntity): Unit = performBlocking(__db, false, true) {
      _connection ->
    __deleteAdapterOfTurbineEntity.handle(_connection, turbine)
  }

  /**
   * Blocking read-only lookup with no transaction. It returns a non-null entity or throws, so
   * callers must only pass a uid they know is stored.
   */
  public override fun findById(turbineId: Int): TurbineEntity = performBlocking(__db, true, false) {
      _connection ->
    val _sql: String = "SELECT * FROM Turbine WHERE uid = ? LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, turbineId.toLong())
      // SELECT * gives no fixed column order, so each index is looked up by name after the
      // statement is prepared; getColumnIndexOrThrow fails at once if the table lacks a column the
      // entity needs.
      val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
      val _columnIndexOfCampaignId: Int = getColumnIndexOrThrow(_stmt, "campaignId")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfFarmName: Int = getColumnIndexOrThrow(_stmt, "farmName")
      val _columnIndexOfIsEdited: Int = getColumnIndexOrThrow(_stmt, "isEdited")
      val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
      val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
      val _columnIndexOfFirstRemoteBladeName: Int = getColumnIndexOrThrow(_stmt,
          "firstRemoteBladeName")
      val _columnIndexOfSecondRemoteBladeName: Int = getColumnIndexOrThrow(_stmt,
          "secondRemoteBladeName")
      val _columnIndexOfThirdRemoteBladeName: Int = getColumnIndexOrThrow(_stmt,
          "thirdRemoteBladeName")
      val _columnIndexOfEditedFirstBladeName: Int = getColumnIndexOrThrow(_stmt,
          "editedFirstBladeName")
      val _columnIndexOfEditedSecondBladeName: Int = getColumnIndexOrThrow(_stmt,
          "editedSecondBladeName")
      val _columnIndexOfEditedThirdBladeName: Int = getColumnIndexOrThrow(_stmt,
          "editedThirdBladeName")
      val _result: TurbineEntity
      // step() moves to the first row and returns false when no turbine has that uid, which sends
      // control to the error branch.
      if (_stmt.step()) {
        val _tmpUid: Int
        // Integer columns come back as Long and are narrowed with toInt(); values outside the Int
        // range would wrap around rather than fail.
        _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
        val _tmpCampaignId: Int
        _tmpCampaignId = _stmt.getLong(_columnIndexOfCampaignId).toInt()
        val _tmpName: String
        // name and farmName are read without a null check, so the mapping assumes those columns
        // always hold text.
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpFarmName: String
        _tmpFarmName = _stmt.getText(_columnIndexOfFarmName)
        val _tmpIsEdited: Boolean
        val _tmp: Int
        // Any non-zero stored value maps to true; for example, 1 gives true and 0 gives false.
        _tmp = _stmt.getLong(_columnIndexOfIsEdited).toInt()
        _tmpIsEdited = _tmp != 0
        val _tmpLatitude: Double?
        if (_stmt.isNull(_columnIndexOfLatitude)) {
          _tmpLatitude = null
        } else {
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
        }
        val _tmpLongitude: Double?
        if (_stmt.isNull(_columnIndexOfLongitude)) {
          _tmpLongitude = null
        } else {
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
        }
        val _tmpFirstRemoteBladeName: String?
        if (_stmt.isNull(_columnIndexOfFirstRemoteBladeName)) {
          _tmpFirstRemoteBladeName = null
        } else {
          _tmpFirstRemoteBladeName = _stmt.getText(_columnIndexOfFirstRemoteBladeName)
        }
        val _tmpSecondRemoteBladeName: String?
        if (_stmt.isNull(_columnIndexOfSecondRemoteBladeName)) {
          _tmpSecondRemoteBladeName = null
        } else {
          _tmpSecondRemoteBladeName = _stmt.getText(_columnIndexOfSecondRemoteBladeName)
        }
        val _tmpThirdRemoteBladeName: String?
        if (_stmt.isNull(_columnIndexOfThirdRemoteBladeName)) {
          _tmpThirdRemoteBladeName = null
        } else {
          _tmpThirdRemoteBladeName = _stmt.getText(_columnIndexOfThirdRemoteBladeName)
        }
        val _tmpEditedFirstBladeName: String?
        if (_stmt.isNull(_columnIndexOfEditedFirstBladeName)) {
          _tmpEditedFirstBladeName = null
        } else {
          _tmpEditedFirstBladeName = _stmt.getText(_columnIndexOfEditedFirstBladeName)
        }
        val _tmpEditedSecondBladeName: String?
        if (_stmt.isNull(_columnIndexOfEditedSecondBladeName)) {
          _tmpEditedSecondBladeName = null
        } else {
          _tmpEditedSecondBladeName = _stmt.getText(_columnIndexOfEditedSecondBladeName)
        }
        val _tmpEditedThirdBladeName: String?
        if (_stmt.isNull(_columnIndexOfEditedThirdBladeName)) {
          _tmpEditedThirdBladeName = null
        } else {
          _tmpEditedThirdBladeName = _stmt.getText(_columnIndexOfEditedThirdBladeName)
        }
        // Arguments are passed by position in the TurbineEntity constructor order, the same order
        // the insert adapter binds them in.
        _result =
            TurbineEntity(_tmpUid,_tmpCampaignId,_tmpName,_tmpFarmName,_tmpIsEdited,_tmpLatitude,_tmpLongitude,_tmpFirstRemoteBladeName,_tmpSecondRemoteBladeName,_tmpThirdRemoteBladeName,_tmpEditedFirstBladeName,_tmpEditedSecondBladeName,_tmpEditedThirdBladeName)
      } else {
        // error() throws IllegalStateException, so a missing uid surfaces as an exception instead
        // of a null result.
        error("The query result was empty, but expected a single row to return a NON-NULL object of type 'com.torbenor.core.database.TurbineEntity'.")
      }
      _result
    } finally {
      // The statement is closed even when binding, mapping or error() throws.
      _stmt.close()
    }
  }

  /**
   * Returns a Flow that runs this query when collected and runs it again each time the Turbine
   * table is written; the false flag means the query runs outside a transaction. The mapping is
   * the same as findById.
   */
  public override fun getTurbineFlow(turbineId: Int): Flow<TurbineEntity> = createFlow(__db, false,
      arrayOf("Turbine")) { _connection ->
    val _sql: String = "SELECT * FROM Turbine WHERE uid = ? LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, turbineId.toLong())
      val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
      val _columnIndexOfCampaignId: Int = getColumnIndexOrThrow(_stmt, "campaignId")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfFarmName: Int = getColumnIndexOrThrow(_stmt, "farmName")
      val _columnIndexOfIsEdited: Int = getColumnIndexOrThrow(_stmt, "isEdited")
      val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
      val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
      val _columnIndexOfFirstRemoteBladeName: Int = getColumnIndexOrThrow(_stmt,
          "firstRemoteBladeName")
      val _columnIndexOfSecondRemoteBladeName: Int = getColumnIndexOrThrow(_stmt,
          "secondRemoteBladeName")
      val _columnIndexOfThirdRemoteBladeName: Int = getColumnIndexOrThrow(_stmt,
          "thirdRemoteBladeName")
      val _columnIndexOfEditedFirstBladeName: Int = getColumnIndexOrThrow(_stmt,
          "editedFirstBladeName")
      val _columnIndexOfEditedSecondBladeName: Int = getColumnIndexOrThrow(_stmt,
          "editedSecondBladeName")
      val _columnIndexOfEditedThirdBladeName: Int = getColumnIndexOrThrow(_stmt,
          "editedThirdBladeName")
      val _result: TurbineEntity
      if (_stmt.step()) {
        val _tmpUid: Int
        _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
        val _tmpCampaignId: Int
        _tmpCampaignId = _stmt.getLong(_columnIndexOfCampaignId).toInt()
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpFarmName: String
        _tmpFarmName = _stmt.getText(_columnIndexOfFarmName)
        val _tmpIsEdited: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfIsEdited).toInt()
        _tmpIsEdited = _tmp != 0
        val _tmpLatitude: Double?
        if (_stmt.isNull(_columnIndexOfLatitude)) {
          _tmpLatitude = null
        } else {
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
        }
        val _tmpLongitude: Double?
        if (_stmt.isNull(_columnIndexOfLongitude)) {
          _tmpLongitude = null
        } else {
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
        }
        val _tmpFirstRemoteBladeName: String?
        if (_stmt.isNull(_columnIndexOfFirstRemoteBladeName)) {
          _tmpFirstRemoteBladeName = null
        } else {
          _tmpFirstRemoteBladeName = _stmt.getText(_columnIndexOfFirstRemoteBladeName)
        }
        val _tmpSecondRemoteBladeName: String?
        if (_stmt.isNull(_columnIndexOfSecondRemoteBladeName)) {
          _tmpSecondRemoteBladeName = null
        } else {
          _tmpSecondRemoteBladeName = _stmt.getText(_columnIndexOfSecondRemoteBladeName)
        }
        val _tmpThirdRemoteBladeName: String?
        if (_stmt.isNull(_columnIndexOfThirdRemoteBladeName)) {
          _tmpThirdRemoteBladeName = null
        } else {
          _tmpThirdRemoteBladeName = _stmt.getText(_columnIndexOfThirdRemoteBladeName)
        }
        val _tmpEditedFirstBladeName: String?
        if (_stmt.isNull(_columnIndexOfEditedFirstBladeName)) {
          _tmpEditedFirstBladeName = null
        } else {
          _tmpEditedFirstBladeName = _stmt.getText(_columnIndexOfEditedFirstBladeName)
        }
        val _tmpEditedSecondBladeName: String?
        if (_stmt.isNull(_columnIndexOfEditedSecondBladeName)) {
          _tmpEditedSecondBladeName = null
        } else {
          _tmpEditedSecondBladeName = _stmt.getText(_columnIndexOfEditedSecondBladeName)
        }
        val _tmpEditedThirdBladeName: String?
        if (_stmt.isNull(_columnIndexOfEditedThirdBladeName)) {
          _tmpEditedThirdBladeName = null
        } else {
          _tmpEditedThirdBladeName = _stmt.getText(_columnIndexOfEditedThirdBladeName)
        }
        _result =
            TurbineEntity(_tmpUid,_tmpCampaignId,_tmpName,_tmpFarmName,_tmpIsEdited,_tmpLatitude,_tmpLongitude,_tmpFirstRemoteBladeName,_tmpSecondRemoteBladeName,_tmpThirdRemoteBladeName,_tmpEditedFirstBladeName,_tmpEditedSecondBladeName,_tmpEditedThirdBladeName)
      } else {
        // Because each emission runs this block, deleting the observed turbine makes the next
        // re-query throw here, which ends the flow with that exception for its collector.
        error("The query result was empty, but expected a single row to return a NON-NULL object of type 'com.torbenor.core.database.TurbineEntity'.")
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Unlike getTurbineFlow, a missing row gives a null value, so observers see null after the
   * turbine is deleted and the LiveData stays alive.
   */
  public override fun getTurbineObservable(turbineId: Int): LiveData<TurbineEntity?> {
    // The SQL string is built once and captured by the lambda, which Room calls again on every
    // change to the Turbine table.
    val _sql: String = "SELECT * FROM Turbine WHERE uid = ? LIMIT 1"
    // createLiveData re-runs the lambda when Turbine changes; the false flag runs it outside a
    // transaction.
    return __db.invalidationTracker.createLiveData(arrayOf("Turbine"), false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          _stmt.bindLong(_argIndex, turbineId.toLong())
          val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
          val _columnIndexOfCampaignId: Int = getColumnIndexOrThrow(_stmt, "campaignId")
          val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
          val _columnIndexOfFarmName: Int = getColumnIndexOrThrow(_stmt, "farmName")
          val _columnIndexOfIsEdited: Int = getColumnIndexOrThrow(_stmt, "isEdited")
          val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
          val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
          val _columnIndexOfFirstRemoteBladeName: Int = getColumnIndexOrThrow(_stmt,
              "firstRemoteBladeName")
          val _columnIndexOfSecondRemoteBladeName: Int = getColumnIndexOrThrow(_stmt,
              "secondRemoteBladeName")
          val _columnIndexOfThirdRemoteBladeName: Int = getColumnIndexOrThrow(_stmt,
              "thirdRemoteBladeName")
          val _columnIndexOfEditedFirstBladeName: Int = getColumnIndexOrThrow(_stmt,
              "editedFirstBladeName")
          val _columnIndexOfEditedSecondBladeName: Int = getColumnIndexOrThrow(_stmt,
              "editedSecondBladeName")
          val _columnIndexOfEditedThirdBladeName: Int = getColumnIndexOrThrow(_stmt,
              "editedThirdBladeName")
          val _result: TurbineEntity?
          if (_stmt.step()) {
            val _tmpUid: Int
            _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
            val _tmpCampaignId: Int
            _tmpCampaignId = _stmt.getLong(_columnIndexOfCampaignId).toInt()
            val _tmpName: String
            _tmpName = _stmt.getText(_columnIndexOfName)
            val _tmpFarmName: String
            _tmpFarmName = _stmt.getText(_columnIndexOfFarmName)
            val _tmpIsEdited: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfIsEdited).toInt()
            _tmpIsEdited = _tmp != 0
            val _tmpLatitude: Double?
            if (_stmt.isNull(_columnIndexOfLatitude)) {
              _tmpLatitude = null
            } else {
              _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
            }
            val _tmpLongitude: Double?
            if (_stmt.isNull(_columnIndexOfLongitude)) {
              _tmpLongitude = null
            } else {
              _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
            }
            val _tmpFirstRemoteBladeName: String?
            if (_stmt.isNull(_columnIndexOfFirstRemoteBladeName)) {
              _tmpFirstRemoteBladeName = null
            } else {
              _tmpFirstRemoteBladeName = _stmt.getText(_columnIndexOfFirstRemoteBladeName)
            }
            val _tmpSecondRemoteBladeName: String?
            if (_stmt.isNull(_columnIndexOfSecondRemoteBladeName)) {
              _tmpSecondRemoteBladeName = null
            } else {
              _tmpSecondRemoteBladeName = _stmt.getText(_columnIndexOfSecondRemoteBladeName)
            }
            val _tmpThirdRemoteBladeName: String?
            if (_stmt.isNull(_columnIndexOfThirdRemoteBladeName)) {
              _tmpThirdRemoteBladeName = null
            } else {
              _tmpThirdRemoteBladeName = _stmt.getText(_columnIndexOfThirdRemoteBladeName)
            }
            val _tmpEditedFirstBladeName: String?
            if (_stmt.isNull(_columnIndexOfEditedFirstBladeName)) {
              _tmpEditedFirstBladeName = null
            } else {
              _tmpEditedFirstBladeName = _stmt.getText(_columnIndexOfEditedFirstBladeName)
            }
            val _tmpEditedSecondBladeName: String?
            if (_stmt.isNull(_columnIndexOfEditedSecondBladeName)) {
              _tmpEditedSecondBladeName = null
            } else {
              _tmpEditedSecondBladeName = _stmt.getText(_columnIndexOfEditedSecondBladeName)
            }
            val _tmpEditedThirdBladeName: String?
            if (_stmt.isNull(_columnIndexOfEditedThirdBladeName)) {
              _tmpEditedThirdBladeName = null
            } else {
              _tmpEditedThirdBladeName = _stmt.getText(_columnIndexOfEditedThirdBladeName)
            }
            _result =
                TurbineEntity(_tmpUid,_tmpCampaignId,_tmpName,_tmpFarmName,_tmpIsEdited,_tmpLatitude,_tmpLongitude,_tmpFirstRemoteBladeName,_tmpSecondRemoteBladeName,_tmpThirdRemoteBladeName,_tmpEditedFirstBladeName,_tmpEditedSecondBladeName,_tmpEditedThirdBladeName)
          } else {
            // An empty result is reported as null instead of throwing; this is the only turbine
            // reader that does this.
            _result = null
          }
          _result
        } finally {
          _stmt.close()
        }
    }
  }

  /**
   * Returns every mission whose turbineId equals the given turbine uid, re-queried when either
   * Turbine or Mission changes, since the join reads both tables. If the turbine is missing or has
   * no missions the list is empty, not an error.
   */
  public override fun getMissionsObservable(turbineId: Int): Flow<List<MissionEntity>> =
      createFlow(__db, false, arrayOf("Turbine", "Mission")) { _connection ->
    val _sql: String =
        "SELECT Mission.uid, pilot, createdAt, blueprintId, parameters, status, topBladeName, leftBladeName, rightBladeName, cameraInfo, missionQuality, turbineId, uploaded FROM Turbine JOIN Mission ON Turbine.uid = Mission.turbineId WHERE Turbine.uid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, turbineId.toLong())
      val _result: MutableList<MissionEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: MissionEntity
        val _tmpUid: Int
        // Position 0 is Mission.uid, not the turbine's uid.
        _tmpUid = _stmt.getLong(0).toInt()
        val _tmpPilot: String
        _tmpPilot = _stmt.getText(1)
        val _tmp: Long
        _tmp = _stmt.getLong(2)
        val _tmpCreatedAt: Date
        // createdAt is stored as a long and rebuilt into a Date by the shared converter.
        _tmpCreatedAt = __converters.fromTimestamp(_tmp)
        val _tmpBlueprintId: String
        _tmpBlueprintId = _stmt.getText(3)
        val _tmpParameters: Map<String, String>
        val _tmp_1: String
        _tmp_1 = _stmt.getText(4)
        // parameters is stored as a single text value and parsed back into a map by the converter.
        _tmpParameters = __converters.stringToMap(_tmp_1)
        val _tmpStatus: MissionStatus
        val _tmp_2: String
        _tmp_2 = _stmt.getText(5)
        // Status, camera and quality are stored as enum constant names; a value none of the
        // mappers know throws IllegalArgumentException, which aborts the whole list, not just that
        // row.
        _tmpStatus = __MissionStatus_stringToEnum(_tmp_2)
        val _tmpTopBladeName: String
        _tmpTopBladeName = _stmt.getText(6)
        val _tmpLeftBladeName: String
        _tmpLeftBladeName = _stmt.getText(7)
        val _tmpRightBladeName: String
        _tmpRightBladeName = _stmt.getText(8)
        val _tmpCameraInfo: CameraInfo
        val _tmp_3: String
        _tmp_3 = _stmt.getText(9)
        _tmpCameraInfo = __CameraInfo_stringToEnum(_tmp_3)
        val _tmpMissionQuality: MissionQuality
        val _tmp_4: String
        _tmp_4 = _stmt.getText(10)
        _tmpMissionQuality = __MissionQuality_stringToEnum(_tmp_4)
        val _tmpTurbineId: Int
        _tmpTurbineId = _stmt.getLong(11).toInt()
        val _tmpUploaded: Boolean
        val _tmp_5: Int
        _tmp_5 = _stmt.getLong(12).toInt()
        // uploaded uses the same integer-to-boolean rule as isEdited: any non-zero value is true.
        _tmpUploaded = _tmp_5 != 0
        _item =
            MissionEntity(_tmpUid,_tmpPilot,_tmpCreatedAt,_tmpBlueprintId,_tmpParameters,_tmpStatus,_tmpTopBladeName,_tmpLeftBladeName,_tmpRightBladeName,_tmpCameraInfo,_tmpMissionQuality,_tmpTurbineId,_tmpUploaded)
        // Rows are added in the order SQLite returns them; the query has no ORDER BY, so no order
        // is promised.
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Blocking, read-only snapshot of the same join and row mapping as getMissionsObservable,
   * without change tracking.
   */
  public override fun getMissions(turbineId: Int): List<MissionEntity> = performBlocking(__db, true,
      false) { _connection ->
    val _sql: String =
        "SELECT Mission.uid, pilot, createdAt, blueprintId, parameters, status, topBladeName, leftBladeName, rightBladeName, cameraInfo, missionQuality, turbineId, uploaded FROM Turbine JOIN Mission ON Turbine.uid = Mission.turbineId WHERE Turbine.uid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, turbineId.toLong())
      val _result: MutableList<MissionEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: MissionEntity
        val _tmpUid: Int
        _tmpUid = _stmt.getLong(0).toInt()
        val _tmpPilot: String
        _tmpPilot = _stmt.getText(1)
        val _tmp: Long
        _tmp = _stmt.getLong(2)
        val _tmpCreatedAt: Date
        _tmpCreatedAt = __converters.fromTimestamp(_tmp)
        val _tmpBlueprintId: String
        _tmpBlueprintId = _stmt.getText(3)
        val _tmpParameters: Map<String, String>
        val _tmp_1: String
        _tmp_1 = _stmt.getText(4)
        _tmpParameters = __converters.stringToMap(_tmp_1)
        val _tmpStatus: MissionStatus
        val _tmp_2: String
        _tmp_2 = _stmt.getText(5)
        _tmpStatus = __MissionStatus_stringToEnum(_tmp_2)
        val _tmpTopBladeName: String
        _tmpTopBladeName = _stmt.getText(6)
        val _tmpLeftBladeName: String
        _tmpLeftBladeName = _stmt.getText(7)
        val _tmpRightBladeName: String
        _tmpRightBladeName = _stmt.getText(8)
        val _tmpCameraInfo: CameraInfo
        val _tmp_3: String
        _tmp_3 = _stmt.getText(9)
        _tmpCameraInfo = __CameraInfo_stringToEnum(_tmp_3)
        val _tmpMissionQuality: MissionQuality
        val _tmp_4: String
        _tmp_4 = _stmt.getText(10)
        _tmpMissionQuality = __MissionQuality_stringToEnum(_tmp_4)
        val _tmpTurbineId: Int
        _tmpTurbineId = _stmt.getLong(11).toInt()
        val _tmpUploaded: Boolean
        val _tmp_5: Int
        _tmp_5 = _stmt.getLong(12).toInt()
        _tmpUploaded = _tmp_5 != 0
        _item =
            MissionEntity(_tmpUid,_tmpPilot,_tmpCreatedAt,_tmpBlueprintId,_tmpParameters,_tmpStatus,_tmpTopBladeName,_tmpLeftBladeName,_tmpRightBladeName,_tmpCameraInfo,_tmpMissionQuality,_tmpTurbineId,_tmpUploaded)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Suspending write in a transaction that sets only the latitude column. A uid that matches no
   * row changes nothing and raises no error.
   */
  public override suspend fun updateLatitude(latitude: Double, turbineId: Int): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE Turbine SET latitude = ? WHERE uid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Placeholders are bound in SQL order: the new value first, then the uid in the WHERE
      // clause.
      var _argIndex: Int = 1
      _stmt.bindDouble(_argIndex, latitude)
      _argIndex = 2
      _stmt.bindLong(_argIndex, turbineId.toLong())
      // step() runs the UPDATE; its return value is ignored, so the caller cannot tell whether a
      // row matched.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same shape as updateLatitude, applied to the longitude column.
   */
  public override suspend fun updateLongitude(longitude: Double, turbineId: Int): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE Turbine SET longitude = ? WHERE uid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindDouble(_argIndex, longitude)
      _argIndex = 2
      _stmt.bindLong(_argIndex, turbineId.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets the isEdited flag alone; the other columns of the row are left as they are.
   */
  public override suspend fun updateIsEdited(isEdited: Boolean, turbineId: Int): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE Turbine SET isEdited = ? WHERE uid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Stored as 1 or 0, matching the insert adapter and the != 0 check used by the readers.
      val _tmp: Int = if (isEdited) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, turbineId.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Writes only the edited first-blade name; the remote blade name column is not touched. Passing
   * null stores SQL NULL, which the readers return as null.
   */
  public override suspend fun updateFirstBladeName(editFirstBladeName: String?, turbineId: Int):
      Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE Turbine SET editedFirstBladeName = ? WHERE uid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The null check is needed because bindText takes a non-null String; NULL goes through
      // bindNull instead.
      if (editFirstBladeName == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, editFirstBladeName)
      }
      _argIndex = 2
      _stmt.bindLong(_argIndex, turbineId.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same as updateFirstBladeName, for the editedSecondBladeName column.
   */
  public override suspend fun updateSecondBladeName(editSecondBladeName: String?, turbineId: Int):
      Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE Turbine SET editedSecondBladeName = ? WHERE uid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      if (editSecondBladeName == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, editSecondBladeName)
      }
      _argIndex = 2
      _stmt.bindLong(_argIndex, turbineId.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same as updateFirstBladeName, for the editedThirdBladeName column.
   */
  public override suspend fun updateThirdBladeName(editThirdBladeName: String?, turbineId: Int):
      Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE Turbine SET editedThirdBladeName = ? WHERE uid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      if (editThirdBladeName == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, editThirdBladeName)
      }
      _argIndex = 2
      _stmt.bindLong(_argIndex, turbineId.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Matches exact, case-sensitive constant names; for example "STARTED" maps to STARTED, while
   * "started" or an empty string throws IllegalArgumentException.
   */
  private fun __MissionStatus_stringToEnum(_value: String): MissionStatus = when (_value) {
    "NOT_STARTED" -> MissionStatus.NOT_STARTED
    "STARTED" -> MissionStatus.STARTED
    "ABORTED" -> MissionStatus.ABORTED
    "FINISHED" -> MissionStatus.FINISHED
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Maps the stored cameraInfo text in the same exact-match way; any text outside the four listed
   * names throws.
   */
  private fun __CameraInfo_stringToEnum(_value: String): CameraInfo = when (_value) {
    "ONBOARD" -> CameraInfo.ONBOARD
    "H30T" -> CameraInfo.H30T
    "P1_35" -> CameraInfo.P1_35
    "P1_50" -> CameraInfo.P1_50
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Maps the stored missionQuality text; an unlisted name throws IllegalArgumentException and
   * stops the mission query that is running.
   */
  private fun __MissionQuality_stringToEnum(_value: String): MissionQuality = when (_value) {
    "STD_QUALITY" -> MissionQuality.STD_QUALITY
    "HIGH_QUALITY" -> MissionQuality.HIGH_QUALITY
    "FAR_AWAY" -> MissionQuality.FAR_AWAY
    "CUSTOM" -> MissionQuality.CUSTOM
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  public companion object {
    /**
     * Returns an empty list, so no converter classes are reported; __converters is built by this
     * class itself.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
