/*
 * Implements PhotoDao against a RoomDatabase using prepared SQLite statements. insert binds each
 * PhotoEntity field in column order into one INSERT statement. all() wraps a SELECT in a Flow that
 * reads every row back into PhotoEntity objects. One shared Converters instance turns Date into a
 * Long and JSONObject into a String on the way in, and reverses both on the way out.
 */
package com.torbenor.core.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import java.util.Date
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import org.json.JSONObject

@Suppress("ArrayInDataClass", "RemoveRedundantQualifierName", "UNCHECKED_CAST")
public class PhotoDao_Impl(
  __db: RoomDatabase,
) : PhotoDao {
  private val __db: RoomDatabase

  private val __converters: Converters = Converters()

  /**
   * Built once in init and reused for every insert, so the SQL text and binding order live in one
   * place.
   */
  private val __insertAdapterOfPhotoEntity: EntityInsertAdapter<PhotoEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfPhotoEntity = object : EntityInsertAdapter<PhotoEntity>() {
      // nullif(?, 0) turns a uid of 0 into NULL so SQLite assigns a fresh id; a uid of 5 is stored
      // as 5. OR ABORT makes a clash on an existing uid throw and cancel this statement.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `Photo` (`uid`,`fileSuffix`,`droneSerialNumber`,`cameraSerialNumber`,`creationDate`,`fileSize`,`metadata`,`missionId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PhotoEntity) {
        statement.bindLong(1, entity.uid.toLong())
        statement.bindText(2, entity.fileSuffix)
        statement.bindText(3, entity.droneSerialNumber)
        statement.bindText(4, entity.cameraSerialNumber)
        // bindLong takes a non-null value, so the converter must give a Long for every Date;
        // fromTimestamp in all() reverses it.
        statement.bindLong(5, __converters.dateToTimestamp(entity.creationDate))
        statement.bindLong(6, entity.fileSize)
        // A null metadata object is stored as SQL NULL. Any other object is stored as its
        // serialized text.
        val _tmpMetadata: String? = entity.metadata?.let { __converters.jsonToString(it) }
        if (_tmpMetadata == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpMetadata)
        }
        statement.bindLong(8, entity.missionId.toLong())
      }
    }
  }

  /**
   * The insert runs on a writable connection inside a transaction.
   */
  public override suspend fun insert(photo: PhotoEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfPhotoEntity.insert(_connection, photo)
  }

  public override fun all(): Flow<List<PhotoEntity>> {
    val _sql: String = "SELECT * FROM Photo"
    // The block runs again whenever the Photo table is marked changed, and each run emits the full
    // list anew.
    return createFlow(__db, false, arrayOf("Photo")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are resolved by name once, before the row loop, and a missing column
        // throws here.
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfFileSuffix: Int = getColumnIndexOrThrow(_stmt, "fileSuffix")
        val _columnIndexOfDroneSerialNumber: Int = getColumnIndexOrThrow(_stmt, "droneSerialNumber")
        val _columnIndexOfCameraSerialNumber: Int = getColumnIndexOrThrow(_stmt, "cameraSerialNumber")
        val _columnIndexOfCreationDate: Int = getColumnIndexOrThrow(_stmt, "creationDate")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfMetadata: Int = getColumnIndexOrThrow(_stmt, "metadata")
        val _columnIndexOfMissionId: Int = getColumnIndexOrThrow(_stmt, "missionId")
        val _result: MutableList<PhotoEntity> = mutableListOf()
        // Each step() moves to the next row. An empty table emits an empty list.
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
          val _tmpMetadata: JSONObject?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfMetadata)
          }
          _tmpMetadata = _tmp_1?.let { __converters.stringToJson(it) }
          val _tmpMissionId: Int
          _tmpMissionId = _stmt.getLong(_columnIndexOfMissionId).toInt()
          _item =
              PhotoEntity(_tmpUid,_tmpFileSuffix,_tmpDroneSerialNumber,_tmpCameraSerialNumber,_tmpCreationDate,_tmpFileSize,_tmpMetadata,_tmpMissionId)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed even when reading or converting a row throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns no classes, which matches Converters being built directly by this class.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
