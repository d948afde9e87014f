/*
 * Stores and reads Event rows on the given RoomDatabase. A single insert adapter built in init
 * binds uid, tags, description and time. getAll prepares its range query per call and closes the
 * statement in finally. insert and deleteOldest block, and getAll suspends.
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
public class EventsDao_Impl(
  __db: RoomDatabase,
) : EventsDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfEvent: EntityInsertAdapter<Event>
  init {
    this.__db = __db
    // nullif(?, 0) lets an Event built with uid 0 receive a fresh key. A reused nonzero uid makes
    // the insert abort with an exception.
    this.__insertAdapterOfEvent = object : EntityInsertAdapter<Event>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `Event` (`uid`,`tags`,`description`,`time`) VALUES (nullif(?, 0),?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Event) {
        statement.bindLong(1, entity.uid)
        // tags and description are non-null Strings, bound and read back as text without NULL
        // handling.
        statement.bindText(2, entity.tags)
        statement.bindText(3, entity.description)
        statement.bindLong(4, entity.time)
      }
    }
  }

  public override fun insert(event: Event): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfEvent.insert(_connection, event)
  }

  public override suspend fun getAll(fromTimestamp: Long, toTimestamp: Long): List<Event> {
    val _sql: String = "SELECT * FROM Event WHERE time >= ? AND time < ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, fromTimestamp)
        _stmt.bindLong(2, toTimestamp)
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _result: MutableList<Event> = mutableListOf()
        while (_stmt.step()) {
          _result.add(Event(
              _stmt.getLong(_columnIndexOfUid),
              _stmt.getText(_columnIndexOfTags),
              _stmt.getText(_columnIndexOfDescription),
              _stmt.getLong(_columnIndexOfTime)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun deleteOldest(numberOfRowsToKeep: Int): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM Event WHERE uid NOT IN (SELECT uid FROM Event ORDER BY uid DESC LIMIT ?);"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, numberOfRowsToKeep.toLong())
      // Example: with uids 3, 5 and 9 and a limit of 2, only uid 3 is deleted.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
