/*
 * Adds, updates, removes and finds User rows. Its campaign queries reuse
 * CampaignDao_Impl.__readCampaigns with this class's own Converters. Every User read shares
 * __readUsers. Single-row lookups take firstOrNull, so they yield null when nothing matches.
 * Suspend methods run one query per call, and the two Flow methods rerun theirs whenever their
 * watched table changes.
 */
package com.torbenor.core.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements UserDao over the User table, and reads a user's campaigns from Campaign.
 */
@Suppress(names = ["UNCHECKED_CAST", "LocalVariableName"])
public class UserDao_Impl(
  __db: RoomDatabase,
) : UserDao {
  private val __db: RoomDatabase

  private val __converters: Converters = Converters()

  private val __insertAdapterOfUserEntity: EntityInsertAdapter<UserEntity>

  private val __deleteAdapterOfUserEntity: EntityDeleteOrUpdateAdapter<UserEntity>

  private val __updateAdapterOfUserEntity: EntityDeleteOrUpdateAdapter<UserEntity>
  init {
    this.__db = __db
    // With uid 0, addUser returns the key that SQLite assigns. A uid already present makes OR
    // ABORT throw, where the Campaign insert would replace the row.
    this.__insertAdapterOfUserEntity = object : EntityInsertAdapter<UserEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `User` (`uid`,`email`,`authToken`,`csrfToken`,`refreshToken`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
        statement.bindLong(1, entity.uid.toLong())
        statement.bindText(2, entity.email)
        statement.bindText(3, entity.authToken)
        statement.bindText(4, entity.csrfToken)
        statement.bindText(5, entity.refreshToken)
      }
    }
    this.__deleteAdapterOfUserEntity = object : EntityDeleteOrUpdateAdapter<UserEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `User` WHERE `uid` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
        statement.bindLong(1, entity.uid.toLong())
      }
    }
    // The entity's uid is bound at both 1 and 6, so update cannot change a user's uid. OR ABORT
    // makes a uniqueness conflict throw.
    this.__updateAdapterOfUserEntity = object : EntityDeleteOrUpdateAdapter<UserEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `User` SET `uid` = ?,`email` = ?,`authToken` = ?,`csrfToken` = ?,`refreshToken` = ? WHERE `uid` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
        statement.bindLong(1, entity.uid.toLong())
        statement.bindText(2, entity.email)
        statement.bindText(3, entity.authToken)
        statement.bindText(4, entity.csrfToken)
        statement.bindText(5, entity.refreshToken)
        statement.bindLong(6, entity.uid.toLong())
      }
    }
  }

  public override suspend fun addUser(user: UserEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfUserEntity.insertAndReturnId(_connection, user)
  }

  /**
   * Returns the number of rows changed, 0 when no user has this uid.
   */
  public override suspend fun update(user: UserEntity): Int = performSuspending(__db, false, true)
      { _connection ->
    __updateAdapterOfUserEntity.handle(_connection, user)
  }

  /**
   * Removes by uid only. A uid with no row deletes nothing and raises no error.
   */
  public override suspend fun removeUser(user: UserEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfUserEntity.handle(_connection, user)
  }

  public override suspend fun getAll(): List<UserEntity> = performSuspending(__db, true, false) {
      _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM User")
    try {
      __readUsers(_stmt)
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns null for an absent uid, where CampaignDao_Impl.findById fails instead.
   */
  public override suspend fun findById(uid: Int): UserEntity? = performSuspending(__db, true,
      false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM User WHERE uid = ?")
    try {
      _stmt.bindLong(1, uid.toLong())
      __readUsers(_stmt).firstOrNull()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Invalidation is per table, so a change to any User row, even another user's, reruns the query
   * and may emit an equal value again.
   */
  public override fun findByIdFlow(uid: Int): Flow<UserEntity?> = createFlow(__db, false,
      arrayOf("User")) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM User WHERE uid = ?")
    try {
      _stmt.bindLong(1, uid.toLong())
      __readUsers(_stmt).firstOrNull()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun getCampaigns(userId: Int): List<CampaignEntity> =
      performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM Campaign WHERE user_id = ?")
    try {
      _stmt.bindLong(1, userId.toLong())
      CampaignDao_Impl.__readCampaigns(_stmt, __converters)
    } finally {
      _stmt.close()
    }
  }

  /**
   * Watches Campaign, not User, so removing the user alone triggers no new emission.
   */
  public override fun getCampaignsFlow(userId: Int): Flow<List<CampaignEntity>> = createFlow(__db,
      false, arrayOf("Campaign")) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM Campaign WHERE user_id = ?")
    try {
      _stmt.bindLong(1, userId.toLong())
      CampaignDao_Impl.__readCampaigns(_stmt, __converters)
    } finally {
      _stmt.close()
    }
  }

  /**
   * NOCASE folds only ASCII letters: "A@x" matches "a@x", but accented capitals compare as
   * written. There is no ORDER BY, so when several emails match, which row LIMIT 1 returns is not
   * fixed.
   */
  public override suspend fun findByMail(email: String): UserEntity? = performSuspending(__db,
      true, false) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("SELECT * FROM User WHERE email = ? COLLATE NOCASE LIMIT 1")
    try {
      _stmt.bindText(1, email)
      __readUsers(_stmt).firstOrNull()
    } finally {
      _stmt.close()
    }
  }

  /**
   * The token columns are read with getText without an isNull check, so they are treated as
   * non-null.
   */
  private fun __readUsers(_stmt: SQLiteStatement): List<UserEntity> {
    val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
    val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
    val _columnIndexOfAuthToken: Int = getColumnIndexOrThrow(_stmt, "authToken")
    val _columnIndexOfCsrfToken: Int = getColumnIndexOrThrow(_stmt, "csrfToken")
    val _columnIndexOfRefreshToken: Int = getColumnIndexOrThrow(_stmt, "refreshToken")
    val _result: MutableList<UserEntity> = mutableListOf()
    while (_stmt.step()) {
      _result.add(UserEntity(
          _stmt.getLong(_columnIndexOfUid).toInt(),
          _stmt.getText(_columnIndexOfEmail),
          _stmt.getText(_columnIndexOfAuthToken),
          _stmt.getText(_columnIndexOfCsrfToken),
          _stmt.getText(_columnIndexOfRefreshToken)))
    }
    return _result
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
