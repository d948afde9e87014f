/*
 * Stores and reads DroneAttitude rows on the given RoomDatabase. Inserts reuse one adapter built
 * in init that binds the eight columns in the order the INSERT lists them. getAll and deleteOldest
 * prepare their SQL per call and close it in finally. insert and deleteOldest block, and getAll
 * suspends.
 */
package com.torbenor.core

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName")
public class DroneAttitudeDao_Impl(
  __db: RoomDatabase,
) : DroneAttitudeDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfDroneAttitude: EntityInsertAdapter<DroneAttitude>
  init {
    this.__db = __db
    // A uid of 0 becomes NULL through nullif, so SQLite picks a new key. An explicit uid that
    // already exists makes INSERT OR ABORT throw instead of overwriting the row.
    this.__insertAdapterOfDroneAttitude = object : EntityInsertAdapter<DroneAttitude>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `DroneAttitude` (`uid`,`latitude`,`longitude`,`altitude`,`pitch`,`yaw`,`relativeGimbalYaw`,`time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DroneAttitude) {
        statement.bindLong(1, entity.uid)
        // Every attitude value is a non-null Double, so each is bound directly with no NULL
        // branch, and getAll reads each back with getDouble.
        statement.bindDouble(2, entity.latitude)
        statement.bindDouble(3, entity.longitude)
        statement.bindDouble(4, entity.altitude)
        statement.bindDouble(5, entity.pitch)
        statement.bindDouble(6, entity.yaw)
        statement.bindDouble(7, entity.relativeGimbalYaw)
        statement.bindLong(8, entity.time)
      }
    }
  }

  public override fun insert(attitude: DroneAttitude): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfDroneAttitude.insert(_connection, attitude)
  }

  public override suspend fun getAll(fromTimestamp: Long, toTimestamp: Long): List<DroneAttitude> {
    val _sql: String = "SELECT * FROM DroneAttitude WHERE time >= ? AND time < ?"
    // The read-only flag is true and no transaction is opened. The half-open window lets
    // consecutive windows [a, b) and [b, c) share the bound b without counting a row at time b
    // twice.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, fromTimestamp)
        _stmt.bindLong(2, toTimestamp)
        // The indices are resolved by name before the loop, once per call rather than once per
        // row.
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAltitude: Int = getColumnIndexOrThrow(_stmt, "altitude")
        val _columnIndexOfPitch: Int = getColumnIndexOrThrow(_stmt, "pitch")
        val _columnIndexOfYaw: Int = getColumnIndexOrThrow(_stmt, "yaw")
        val _columnIndexOfRelativeGimbalYaw: Int = getColumnIndexOrThrow(_stmt, "relativeGimbalYaw")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _result: MutableList<DroneAttitude> = mutableListOf()
        while (_stmt.step()) {
          _result.add(DroneAttitude(
              _stmt.getLong(_columnIndexOfUid),
              _stmt.getDouble(_columnIndexOfLatitude),
              _stmt.getDouble(_columnIndexOfLongitude),
              _stmt.getDouble(_columnIndexOfAltitude),
              _stmt.getDouble(_columnIndexOfPitch),
              _stmt.getDouble(_columnIndexOfYaw),
              _stmt.getDouble(_columnIndexOfRelativeGimbalYaw),
              _stmt.getLong(_columnIndexOfTime)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun deleteOldest(numberOfRowsToKeep: Int): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM DroneAttitude WHERE uid NOT IN (SELECT uid FROM DroneAttitude ORDER BY uid DESC LIMIT ?);"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, numberOfRowsToKeep.toLong())
      // Rank is by uid, not by time. A row inserted with a large explicit uid outlives rows with
      // later timestamps but smaller uids.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
