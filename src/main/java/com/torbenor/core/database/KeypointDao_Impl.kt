/*
 * Inserts, deletes and looks up Keypoint rows, all through suspend functions on the given
 * RoomDatabase. The insert and delete adapters are built once in init and reused on each call.
 * findByName prepares its query per call and closes the statement in finally. Every Keypoint
 * column maps to a non-null value, so values are bound and read directly without NULL handling.
 */
package com.torbenor.core.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "LocalVariableName"])
public class KeypointDao_Impl(
  __db: RoomDatabase,
) : KeypointDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfKeypointEntity: EntityInsertAdapter<KeypointEntity>

  private val __deleteAdapterOfKeypointEntity: EntityDeleteOrUpdateAdapter<KeypointEntity>
  init {
    this.__db = __db
    // uid 0 is turned into NULL by nullif and gets a new key from SQLite. A nonzero uid already
    // present makes INSERT OR ABORT throw rather than overwrite.
    this.__insertAdapterOfKeypointEntity = object : EntityInsertAdapter<KeypointEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `Keypoint` (`uid`,`missionId`,`name`,`latitude`,`longitude`,`altitude`,`pitch`,`yaw`,`frontDistanceToObstacle`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: KeypointEntity) {
        statement.bindLong(1, entity.uid.toLong())
        statement.bindLong(2, entity.missionId.toLong())
        statement.bindText(3, entity.name)
        statement.bindDouble(4, entity.latitude)
        statement.bindDouble(5, entity.longitude)
        statement.bindDouble(6, entity.altitude)
        statement.bindDouble(7, entity.pitch)
        statement.bindDouble(8, entity.yaw)
        statement.bindDouble(9, entity.frontDistanceToObstacle)
      }
    }
    // Deletes match only on uid, so the other fields of the passed entity are ignored, and a uid
    // found in no row deletes nothing.
    this.__deleteAdapterOfKeypointEntity = object : EntityDeleteOrUpdateAdapter<KeypointEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `Keypoint` WHERE `uid` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: KeypointEntity) {
        statement.bindLong(1, entity.uid.toLong())
      }
    }
  }

  /**
   * Writes pass false for read-only and true for a transaction, while findByName reads with
   * read-only true and no transaction.
   */
  public override suspend fun insert(keypoint: KeypointEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfKeypointEntity.insert(_connection, keypoint)
  }

  public override suspend fun delete(keypoint: KeypointEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __deleteAdapterOfKeypointEntity.handle(_connection, keypoint)
  }

  public override suspend fun findByName(keypointName: String, missionId: Int):
      MutableList<KeypointEntity> {
    // The lowercase table name reaches the same Keypoint table because SQLite compares table names
    // case-insensitively. Both name and missionId must match, so the same name in another mission
    // is excluded. Several matches all come back, and no match gives an empty list.
    val _sql: String = "SELECT * FROM keypoint where name = ? AND missionId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, keypointName)
        _stmt.bindLong(2, missionId.toLong())
        // Indices are resolved by name once before the loop, and a missing column throws here
        // before any row is read.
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
          _result.add(KeypointEntity(
              _stmt.getLong(_columnIndexOfUid).toInt(),
              _stmt.getLong(_columnIndexOfMissionId).toInt(),
              _stmt.getText(_columnIndexOfName),
              _stmt.getDouble(_columnIndexOfLatitude),
              _stmt.getDouble(_columnIndexOfLongitude),
              _stmt.getDouble(_columnIndexOfAltitude),
              _stmt.getDouble(_columnIndexOfPitch),
              _stmt.getDouble(_columnIndexOfYaw),
              _stmt.getDouble(_columnIndexOfFrontDistanceToObstacle)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
