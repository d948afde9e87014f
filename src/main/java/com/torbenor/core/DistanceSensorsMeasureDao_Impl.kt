/*
 * Stores and reads DistanceSensorsMeasure rows on the RoomDatabase given to the constructor. Each
 * insert goes through one EntityInsertAdapter, built in init and reused, which binds the entity's
 * fields into a prepared INSERT. getAll and deleteOldest prepare their SQL on each call and close
 * the statement in finally, even when binding or stepping throws. insert and deleteOldest block
 * the caller, while getAll suspends.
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
public class DistanceSensorsMeasureDao_Impl(
  __db: RoomDatabase,
) : DistanceSensorsMeasureDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfDistanceSensorsMeasure: EntityInsertAdapter<DistanceSensorsMeasure>
  init {
    this.__db = __db
    // nullif(?, 0) turns a uid of 0 into NULL, so SQLite assigns the next key. A nonzero uid such
    // as 42 is stored as given, and INSERT OR ABORT throws if 42 is already taken.
    this.__insertAdapterOfDistanceSensorsMeasure = object : EntityInsertAdapter<DistanceSensorsMeasure>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `DistanceSensorsMeasure` (`uid`,`upward`,`downward`,`horizontalDistances`,`time`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DistanceSensorsMeasure) {
        statement.bindLong(1, entity.uid)
        val _tmpUpward: Int? = entity.upward
        // A null reading is bound as SQL NULL rather than 0, so a real 0 mm stays distinct from no
        // reading.
        if (_tmpUpward == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpUpward.toLong())
        }
        val _tmpDownward: Int? = entity.downward
        if (_tmpDownward == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpDownward.toLong())
        }
        statement.bindText(4, entity.horizontalDistances)
        statement.bindLong(5, entity.time)
      }
    }
  }

  public override fun insert(measure: DistanceSensorsMeasure): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfDistanceSensorsMeasure.insert(_connection, measure)
  }

  public override suspend fun getAll(fromTimestamp: Long, toTimestamp: Long): List<DistanceSensorsMeasure> {
    val _sql: String = "SELECT * FROM DistanceSensorsMeasure WHERE time >= ? AND time < ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, fromTimestamp)
        _stmt.bindLong(2, toTimestamp)
        // Column positions are looked up by name once, before stepping, so the per-row reads don't
        // depend on the column order of SELECT *. A missing column throws here.
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfUpward: Int = getColumnIndexOrThrow(_stmt, "upward")
        val _columnIndexOfDownward: Int = getColumnIndexOrThrow(_stmt, "downward")
        val _columnIndexOfHorizontalDistances: Int = getColumnIndexOrThrow(_stmt, "horizontalDistances")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _result: MutableList<DistanceSensorsMeasure> = mutableListOf()
        while (_stmt.step()) {
          // The isNull checks are needed because reading a NULL as a long yields 0.
          _result.add(DistanceSensorsMeasure(
              _stmt.getLong(_columnIndexOfUid),
              if (_stmt.isNull(_columnIndexOfUpward)) null else _stmt.getLong(_columnIndexOfUpward).toInt(),
              if (_stmt.isNull(_columnIndexOfDownward)) null else _stmt.getLong(_columnIndexOfDownward).toInt(),
              _stmt.getText(_columnIndexOfHorizontalDistances),
              _stmt.getLong(_columnIndexOfTime)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun deleteOldest(numberOfRowsToKeep: Int): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM DistanceSensorsMeasure WHERE uid NOT IN (SELECT uid FROM DistanceSensorsMeasure ORDER BY uid DESC LIMIT ?);"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, numberOfRowsToKeep.toLong())
      // A DELETE returns no rows, so one step() runs it. Example: with uids 1 to 10 and a limit of
      // 3, rows 8, 9 and 10 are kept and 1 to 7 are deleted. In SQLite a negative limit means no
      // limit, so every row is kept.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
