/*
 * Room implementation of AutoPilotControlsDao. Each method runs its SQL through a connection from
 * the RoomDatabase. Inserts go through one prepared insert adapter. The range query maps each
 * result row back into an AutoPilotControls. Each prepared statement is closed in a finally block,
 * so a failed bind or step does not leak it.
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
public class AutoPilotControlsDao_Impl(
  __db: RoomDatabase,
) : AutoPilotControlsDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfAutoPilotControls: EntityInsertAdapter<AutoPilotControls>
  init {
    this.__db = __db
    this.__insertAdapterOfAutoPilotControls = object : EntityInsertAdapter<AutoPilotControls>() {
      // nullif turns a uid of 0 into NULL, so SQLite assigns the next rowid. Any other uid is
      // stored as given, and OR ABORT fails the insert if that uid already exists.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `AutoPilotControls` (`uid`,`vEast`,`vNorth`,`vUp`,`yawSpeed`,`pitchSpeed`,`time`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AutoPilotControls) {
        // The bind indexes follow the column order in createQuery, so a new column has to be added
        // to both in the same position.
        statement.bindLong(1, entity.uid)
        statement.bindDouble(2, entity.vEast)
        statement.bindDouble(3, entity.vNorth)
        statement.bindDouble(4, entity.vUp)
        statement.bindDouble(5, entity.yawSpeed)
        statement.bindDouble(6, entity.pitchSpeed)
        statement.bindLong(7, entity.time)
      }
    }
  }

  /**
   * The flags ask for a writable connection and run the insert inside a transaction, blocking the
   * calling thread.
   */
  public override fun insert(controls: AutoPilotControls): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfAutoPilotControls.insert(_connection, controls)
  }

  /**
   * The window is half-open: with from 1000 and to 2000, a row at 1000 is returned and a row at
   * 2000 is not. If from is not below to, the list is empty.
   */
  public override suspend fun getAll(fromTimestamp: Long, toTimestamp: Long): List<AutoPilotControls> {
    val _sql: String = "SELECT * FROM AutoPilotControls WHERE time >= ? AND time < ?"
    // The flags ask for a read-only connection with no transaction, suspending instead of
    // blocking.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, fromTimestamp)
        _argIndex = 2
        _stmt.bindLong(_argIndex, toTimestamp)
        // Column positions are resolved once, before stepping through the rows, and a missing
        // column throws here instead of giving wrong values.
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfVEast: Int = getColumnIndexOrThrow(_stmt, "vEast")
        val _columnIndexOfVNorth: Int = getColumnIndexOrThrow(_stmt, "vNorth")
        val _columnIndexOfVUp: Int = getColumnIndexOrThrow(_stmt, "vUp")
        val _columnIndexOfYawSpeed: Int = getColumnIndexOrThrow(_stmt, "yawSpeed")
        val _columnIndexOfPitchSpeed: Int = getColumnIndexOrThrow(_stmt, "pitchSpeed")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _result: MutableList<AutoPilotControls> = mutableListOf()
        // Each step advances one row, and the loop ends when none are left, so an empty window
        // gives an empty list.
        while (_stmt.step()) {
          val _item: AutoPilotControls
          val _tmpUid: Long
          _tmpUid = _stmt.getLong(_columnIndexOfUid)
          val _tmpVEast: Double
          _tmpVEast = _stmt.getDouble(_columnIndexOfVEast)
          val _tmpVNorth: Double
          _tmpVNorth = _stmt.getDouble(_columnIndexOfVNorth)
          val _tmpVUp: Double
          _tmpVUp = _stmt.getDouble(_columnIndexOfVUp)
          val _tmpYawSpeed: Double
          _tmpYawSpeed = _stmt.getDouble(_columnIndexOfYawSpeed)
          val _tmpPitchSpeed: Double
          _tmpPitchSpeed = _stmt.getDouble(_columnIndexOfPitchSpeed)
          val _tmpTime: Long
          _tmpTime = _stmt.getLong(_columnIndexOfTime)
          _item = AutoPilotControls(_tmpUid,_tmpVEast,_tmpVNorth,_tmpVUp,_tmpYawSpeed,_tmpPitchSpeed,_tmpTime)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * With uids 1 to 5 and 3 to keep, the subquery yields 5, 4 and 3, so rows 1 and 2 are deleted.
   * Keeping 0 deletes every row, and a negative count means no limit in SQLite, so nothing is
   * deleted.
   */
  public override fun deleteOldest(numberOfRowsToKeep: Int): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM AutoPilotControls WHERE uid NOT IN (SELECT uid FROM AutoPilotControls ORDER BY uid DESC LIMIT ?);"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, numberOfRowsToKeep.toLong())
      // A single step runs the whole DELETE, because it returns no rows.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * No type converters are needed, because every column is a Long or a Double.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
