/*
 * Writes Campaign rows and reads both Campaign rows and Turbine rows by campaignId. The insert and
 * update adapters share __bindCampaign. Reads go through __readCampaigns and __readTurbines, which
 * resolve column indices once and then map each stepped row. dueDate and kind pass through one
 * Converters instance in both directions. The Flow methods rerun their query whenever Room reports
 * a change to the table they watch.
 */
package com.torbenor.core.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements CampaignDao over the Campaign table and the turbines that point at a campaign.
 */
@Suppress(names = ["UNCHECKED_CAST", "LocalVariableName"])
public class CampaignDao_Impl(
  __db: RoomDatabase,
) : CampaignDao {
  private val __db: RoomDatabase

  /**
   * This instance converts dueDate and kind both when binding and when reading, so the two
   * conversions must stay inverse to each other.
   */
  private val __converters: Converters = Converters()

  private val __insertAdapterOfCampaignEntity: EntityInsertAdapter<CampaignEntity>

  private val __deleteAdapterOfCampaignEntity: EntityDeleteOrUpdateAdapter<CampaignEntity>

  private val __updateAdapterOfCampaignEntity: EntityDeleteOrUpdateAdapter<CampaignEntity>
  init {
    this.__db = __db
    // With OR REPLACE, a uid of 0 becomes NULL and gets a new key. An existing uid such as 5 has
    // its row deleted and rewritten with the new values instead of failing.
    this.__insertAdapterOfCampaignEntity = object : EntityInsertAdapter<CampaignEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `Campaign` (`uid`,`user_id`,`remoteUid`,`name`,`dueDate`,`kind`,`archived`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CampaignEntity) {
        __bindCampaign(statement, entity)
      }
    }
    this.__deleteAdapterOfCampaignEntity = object : EntityDeleteOrUpdateAdapter<CampaignEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `Campaign` WHERE `uid` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CampaignEntity) {
        statement.bindLong(1, entity.uid.toLong())
      }
    }
    // The WHERE clause uses the entity's own uid, bound again at index 8, so update cannot move a
    // campaign to another uid. On a uniqueness conflict, OR REPLACE removes the conflicting row
    // instead of failing.
    this.__updateAdapterOfCampaignEntity = object : EntityDeleteOrUpdateAdapter<CampaignEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR REPLACE `Campaign` SET `uid` = ?,`user_id` = ?,`remoteUid` = ?,`name` = ?,`dueDate` = ?,`kind` = ?,`archived` = ? WHERE `uid` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CampaignEntity) {
        __bindCampaign(statement, entity)
        statement.bindLong(8, entity.uid.toLong())
      }
    }
  }

  /**
   * Binds placeholders 1 to 7 in the column order that both the INSERT and the UPDATE list, so
   * reordering columns in either query needs a matching change here. archived is stored as 1 or 0.
   */
  private fun __bindCampaign(statement: SQLiteStatement, entity: CampaignEntity) {
    statement.bindLong(1, entity.uid.toLong())
    statement.bindLong(2, entity.user_id.toLong())
    statement.bindText(3, entity.remoteUid)
    statement.bindText(4, entity.name)
    statement.bindLong(5, __converters.dateToTimestamp(entity.dueDate))
    statement.bindText(6, __converters.inspectionKindToString(entity.kind))
    statement.bindLong(7, if (entity.archived) 1L else 0L)
  }

  /**
   * Throws IllegalStateException when no campaign has this uid.
   */
  public override fun findById(campaignId: Int): CampaignEntity = performBlocking(__db, true,
      false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("select * from Campaign where uid = ?")
    try {
      _stmt.bindLong(1, campaignId.toLong())
      __readCampaigns(_stmt, __converters).firstOrNull()
          ?: error("The query result was empty, but expected a single row to return a NON-NULL object of type 'com.torbenor.core.database.CampaignEntity'.")
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns the row id of the stored campaign.
   */
  public override fun insert(newCampaignEntity: CampaignEntity): Long = performBlocking(__db,
      false, true) { _connection ->
    __insertAdapterOfCampaignEntity.insertAndReturnId(_connection, newCampaignEntity)
  }

  /**
   * handle returns the number of changed rows, which update and delete discard, so an absent uid
   * raises no error.
   */
  public override fun update(campaign: CampaignEntity): Unit = performBlocking(__db, false, true) {
      _connection ->
    __updateAdapterOfCampaignEntity.handle(_connection, campaign)
  }

  public override fun delete(campaign: CampaignEntity): Unit = performBlocking(__db, false, true) {
      _connection ->
    __deleteAdapterOfCampaignEntity.handle(_connection, campaign)
  }

  public override fun getCampaignFlow(campaignId: Int): Flow<CampaignEntity?> = createFlow(__db,
      false, arrayOf("Campaign")) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("select * from Campaign where uid = ?")
    try {
      _stmt.bindLong(1, campaignId.toLong())
      // Emits null when no campaign has this uid, whereas findById fails. Only changes to Campaign
      // rerun the query.
      __readCampaigns(_stmt, __converters).firstOrNull()
    } finally {
      _stmt.close()
    }
  }

  /**
   * One placeholder is bound per id.
   */
  public override fun findCampaigns(ids: IntArray): List<CampaignEntity> = performBlocking(__db,
      true, false) { _connection ->
    val _sql: String = "select * from Campaign where uid in (" +
        ids.joinToString(",") { "?" } + ")"
    // Example: ids [4, 9] give "uid in (?,?)", with 4 bound at 1 and 9 at 2. Duplicate ids still
    // yield one row each. There is no ORDER BY, so rows need not follow the order of ids. An empty
    // array gives "uid in ()", which SQLite accepts and which matches nothing.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      ids.forEachIndexed { _index, _id -> _stmt.bindLong(_index + 1, _id.toLong()) }
      __readCampaigns(_stmt, __converters)
    } finally {
      _stmt.close()
    }
  }

  public override fun getTurbines(campaignId: Int): List<TurbineEntity> = performBlocking(__db,
      true, true) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("select * from Turbine where campaignId = ?")
    try {
      _stmt.bindLong(1, campaignId.toLong())
      __readTurbines(_stmt)
    } finally {
      _stmt.close()
    }
  }

  /**
   * Watches only Turbine, so a change to Campaign alone emits nothing new.
   */
  public override fun getTurbinesObservable(campaignId: Int): Flow<List<TurbineEntity>> =
      createFlow(__db, true, arrayOf("Turbine")) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("select * from Turbine where campaignId = ?")
    try {
      _stmt.bindLong(1, campaignId.toLong())
      __readTurbines(_stmt)
    } finally {
      _stmt.close()
    }
  }

  private fun __readTurbines(_stmt: SQLiteStatement): List<TurbineEntity> {
    val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
    val _columnIndexOfCampaignId: Int = getColumnIndexOrThrow(_stmt, "campaignId")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfFarmName: Int = getColumnIndexOrThrow(_stmt, "farmName")
    val _columnIndexOfIsEdited: Int = getColumnIndexOrThrow(_stmt, "isEdited")
    val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
    val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
    // _names is passed to TurbineEntity by position, so this list order and the constructor
    // arguments must stay in step. A NULL name column yields null, not an empty string.
    val _columnIndices: List<Int> = listOf("firstRemoteBladeName", "secondRemoteBladeName",
        "thirdRemoteBladeName", "editedFirstBladeName", "editedSecondBladeName",
        "editedThirdBladeName").map { getColumnIndexOrThrow(_stmt, it) }
    val _result: MutableList<TurbineEntity> = mutableListOf()
    while (_stmt.step()) {
      val _names: List<String?> = _columnIndices.map { if (_stmt.isNull(it)) null else _stmt.getText(it) }
      // isEdited is true for any nonzero value. Latitude and longitude stay null for NULL columns
      // instead of reading as 0.0.
      _result.add(TurbineEntity(
          _stmt.getLong(_columnIndexOfUid).toInt(),
          _stmt.getLong(_columnIndexOfCampaignId).toInt(),
          _stmt.getText(_columnIndexOfName),
          _stmt.getText(_columnIndexOfFarmName),
          _stmt.getLong(_columnIndexOfIsEdited) != 0L,
          if (_stmt.isNull(_columnIndexOfLatitude)) null else _stmt.getDouble(_columnIndexOfLatitude),
          if (_stmt.isNull(_columnIndexOfLongitude)) null else _stmt.getDouble(_columnIndexOfLongitude),
          _names[0], _names[1], _names[2], _names[3], _names[4], _names[5]))
    }
    return _result
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /**
     * Reads every Campaign row of the statement; UserDao_Impl shares it.
     */
    internal fun __readCampaigns(_stmt: SQLiteStatement, __converters: Converters): List<CampaignEntity> {
      val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
      val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "user_id")
      val _columnIndexOfRemoteUid: Int = getColumnIndexOrThrow(_stmt, "remoteUid")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfDueDate: Int = getColumnIndexOrThrow(_stmt, "dueDate")
      val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
      val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
      val _result: MutableList<CampaignEntity> = mutableListOf()
      // uid and user_id are read as longs and narrowed with toInt(), and archived is true for any
      // nonzero value.
      while (_stmt.step()) {
        _result.add(CampaignEntity(
            _stmt.getLong(_columnIndexOfUid).toInt(),
            _stmt.getLong(_columnIndexOfUserId).toInt(),
            _stmt.getText(_columnIndexOfRemoteUid),
            _stmt.getText(_columnIndexOfName),
            __converters.fromTimestamp(_stmt.getLong(_columnIndexOfDueDate)),
            __converters.stringToInspectionKind(_stmt.getText(_columnIndexOfKind)),
            _stmt.getLong(_columnIndexOfArchived) != 0L))
      }
      return _result
    }
  }
}
