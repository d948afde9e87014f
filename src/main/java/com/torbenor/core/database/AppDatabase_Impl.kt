package com.torbenor.core.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  private val _userDao: Lazy<UserDao> = lazy {
    UserDao_Impl(this)
  }

  private val _campaignDao: Lazy<CampaignDao> = lazy {
    CampaignDao_Impl(this)
  }

  private val _turbineDao: Lazy<TurbineDao> = lazy {
    TurbineDao_Impl(this)
  }

  private val _missionDao: Lazy<MissionDao> = lazy {
    MissionDao_Impl(this)
  }

  private val _keypointDao: Lazy<KeypointDao> = lazy {
    KeypointDao_Impl(this)
  }

  private val _photoDao: Lazy<PhotoDao> = lazy {
    PhotoDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(6,
        "b4d434bbc5018bc5e205bd171a4a64e4", "bcc00e4f5872f3896c2f97d35b71cf58") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `User` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `email` TEXT NOT NULL, `authToken` TEXT NOT NULL, `csrfToken` TEXT NOT NULL, `refreshToken` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Campaign` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` INTEGER NOT NULL, `remoteUid` TEXT NOT NULL, `name` TEXT NOT NULL, `dueDate` INTEGER NOT NULL, `kind` TEXT NOT NULL, `archived` INTEGER NOT NULL, FOREIGN KEY(`user_id`) REFERENCES `User`(`uid`) ON UPDATE CASCADE ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_Campaign_user_id` ON `Campaign` (`user_id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Turbine` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `campaignId` INTEGER NOT NULL, `name` TEXT NOT NULL, `farmName` TEXT NOT NULL, `isEdited` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `firstRemoteBladeName` TEXT, `secondRemoteBladeName` TEXT, `thirdRemoteBladeName` TEXT, `editedFirstBladeName` TEXT, `editedSecondBladeName` TEXT, `editedThirdBladeName` TEXT, FOREIGN KEY(`campaignId`) REFERENCES `Campaign`(`uid`) ON UPDATE CASCADE ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_Turbine_campaignId` ON `Turbine` (`campaignId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Mission` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pilot` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `blueprintId` TEXT NOT NULL, `parameters` TEXT NOT NULL, `status` TEXT NOT NULL, `topBladeName` TEXT NOT NULL, `leftBladeName` TEXT NOT NULL, `rightBladeName` TEXT NOT NULL, `cameraInfo` TEXT NOT NULL, `missionQuality` TEXT NOT NULL, `turbineId` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, FOREIGN KEY(`turbineId`) REFERENCES `Turbine`(`uid`) ON UPDATE CASCADE ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_Mission_turbineId` ON `Mission` (`turbineId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Keypoint` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `missionId` INTEGER NOT NULL, `name` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `altitude` REAL NOT NULL, `pitch` REAL NOT NULL, `yaw` REAL NOT NULL, `frontDistanceToObstacle` REAL NOT NULL, FOREIGN KEY(`missionId`) REFERENCES `Mission`(`uid`) ON UPDATE CASCADE ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_Keypoint_missionId` ON `Keypoint` (`missionId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Photo` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileSuffix` TEXT NOT NULL, `droneSerialNumber` TEXT NOT NULL, `cameraSerialNumber` TEXT NOT NULL, `creationDate` INTEGER NOT NULL, `fileSize` INTEGER NOT NULL, `metadata` TEXT, `missionId` INTEGER NOT NULL, FOREIGN KEY(`missionId`) REFERENCES `Mission`(`uid`) ON UPDATE CASCADE ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_Photo_missionId` ON `Photo` (`missionId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b4d434bbc5018bc5e205bd171a4a64e4')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `User`")
        connection.execSQL("DROP TABLE IF EXISTS `Campaign`")
        connection.execSQL("DROP TABLE IF EXISTS `Turbine`")
        connection.execSQL("DROP TABLE IF EXISTS `Mission`")
        connection.execSQL("DROP TABLE IF EXISTS `Keypoint`")
        connection.execSQL("DROP TABLE IF EXISTS `Photo`")
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsUser: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUser.put("uid", TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("email", TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("authToken", TableInfo.Column("authToken", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("csrfToken", TableInfo.Column("csrfToken", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("refreshToken", TableInfo.Column("refreshToken", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUser: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUser: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUser: TableInfo = TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser)
        val _existingUser: TableInfo = read(connection, "User")
        if (!_infoUser.equals(_existingUser)) {
          return ValidationResult(false, """
              |User(com.torbenor.core.database.UserEntity).
              | Expected:
              |""".trimMargin() + _infoUser + """
              |
              | Found:
              |""".trimMargin() + _existingUser)
        }
        val _columnsCampaign: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCampaign.put("uid", TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCampaign.put("user_id", TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCampaign.put("remoteUid", TableInfo.Column("remoteUid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCampaign.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCampaign.put("dueDate", TableInfo.Column("dueDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCampaign.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCampaign.put("archived", TableInfo.Column("archived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCampaign: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysCampaign.add(TableInfo.ForeignKey("User", "CASCADE", "CASCADE", listOf("user_id"), listOf("uid")))
        val _indicesCampaign: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesCampaign.add(TableInfo.Index("index_Campaign_user_id", false, listOf("user_id"), listOf("ASC")))
        val _infoCampaign: TableInfo = TableInfo("Campaign", _columnsCampaign, _foreignKeysCampaign, _indicesCampaign)
        val _existingCampaign: TableInfo = read(connection, "Campaign")
        if (!_infoCampaign.equals(_existingCampaign)) {
          return ValidationResult(false, """
              |Campaign(com.torbenor.core.database.CampaignEntity).
              | Expected:
              |""".trimMargin() + _infoCampaign + """
              |
              | Found:
              |""".trimMargin() + _existingCampaign)
        }
        val _columnsTurbine: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTurbine.put("uid", TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurbine.put("campaignId", TableInfo.Column("campaignId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurbine.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurbine.put("farmName", TableInfo.Column("farmName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurbine.put("isEdited", TableInfo.Column("isEdited", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurbine.put("latitude", TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurbine.put("longitude", TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurbine.put("firstRemoteBladeName", TableInfo.Column("firstRemoteBladeName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurbine.put("secondRemoteBladeName", TableInfo.Column("secondRemoteBladeName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurbine.put("thirdRemoteBladeName", TableInfo.Column("thirdRemoteBladeName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurbine.put("editedFirstBladeName", TableInfo.Column("editedFirstBladeName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurbine.put("editedSecondBladeName", TableInfo.Column("editedSecondBladeName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurbine.put("editedThirdBladeName", TableInfo.Column("editedThirdBladeName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTurbine: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysTurbine.add(TableInfo.ForeignKey("Campaign", "CASCADE", "CASCADE", listOf("campaignId"), listOf("uid")))
        val _indicesTurbine: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTurbine.add(TableInfo.Index("index_Turbine_campaignId", false, listOf("campaignId"), listOf("ASC")))
        val _infoTurbine: TableInfo = TableInfo("Turbine", _columnsTurbine, _foreignKeysTurbine, _indicesTurbine)
        val _existingTurbine: TableInfo = read(connection, "Turbine")
        if (!_infoTurbine.equals(_existingTurbine)) {
          return ValidationResult(false, """
              |Turbine(com.torbenor.core.database.TurbineEntity).
              | Expected:
              |""".trimMargin() + _infoTurbine + """
              |
              | Found:
              |""".trimMargin() + _existingTurbine)
        }
        val _columnsMission: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMission.put("uid", TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMission.put("pilot", TableInfo.Column("pilot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMission.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMission.put("blueprintId", TableInfo.Column("blueprintId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMission.put("parameters", TableInfo.Column("parameters", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMission.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMission.put("topBladeName", TableInfo.Column("topBladeName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMission.put("leftBladeName", TableInfo.Column("leftBladeName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMission.put("rightBladeName", TableInfo.Column("rightBladeName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMission.put("cameraInfo", TableInfo.Column("cameraInfo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMission.put("missionQuality", TableInfo.Column("missionQuality", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMission.put("turbineId", TableInfo.Column("turbineId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMission.put("uploaded", TableInfo.Column("uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMission: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysMission.add(TableInfo.ForeignKey("Turbine", "CASCADE", "CASCADE", listOf("turbineId"), listOf("uid")))
        val _indicesMission: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesMission.add(TableInfo.Index("index_Mission_turbineId", false, listOf("turbineId"), listOf("ASC")))
        val _infoMission: TableInfo = TableInfo("Mission", _columnsMission, _foreignKeysMission, _indicesMission)
        val _existingMission: TableInfo = read(connection, "Mission")
        if (!_infoMission.equals(_existingMission)) {
          return ValidationResult(false, """
              |Mission(com.torbenor.core.database.MissionEntity).
              | Expected:
              |""".trimMargin() + _infoMission + """
              |
              | Found:
              |""".trimMargin() + _existingMission)
        }
        val _columnsKeypoint: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsKeypoint.put("uid", TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKeypoint.put("missionId", TableInfo.Column("missionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKeypoint.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKeypoint.put("latitude", TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKeypoint.put("longitude", TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKeypoint.put("altitude", TableInfo.Column("altitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKeypoint.put("pitch", TableInfo.Column("pitch", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKeypoint.put("yaw", TableInfo.Column("yaw", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKeypoint.put("frontDistanceToObstacle", TableInfo.Column("frontDistanceToObstacle", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKeypoint: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysKeypoint.add(TableInfo.ForeignKey("Mission", "CASCADE", "CASCADE", listOf("missionId"), listOf("uid")))
        val _indicesKeypoint: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesKeypoint.add(TableInfo.Index("index_Keypoint_missionId", false, listOf("missionId"), listOf("ASC")))
        val _infoKeypoint: TableInfo = TableInfo("Keypoint", _columnsKeypoint, _foreignKeysKeypoint, _indicesKeypoint)
        val _existingKeypoint: TableInfo = read(connection, "Keypoint")
        if (!_infoKeypoint.equals(_existingKeypoint)) {
          return ValidationResult(false, """
              |Keypoint(com.torbenor.core.database.KeypointEntity).
              | Expected:
              |""".trimMargin() + _infoKeypoint + """
              |
              | Found:
              |""".trimMargin() + _existingKeypoint)
        }
        val _columnsPhoto: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPhoto.put("uid", TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhoto.put("fileSuffix", TableInfo.Column("fileSuffix", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhoto.put("droneSerialNumber", TableInfo.Column("droneSerialNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhoto.put("cameraSerialNumber", TableInfo.Column("cameraSerialNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhoto.put("creationDate", TableInfo.Column("creationDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhoto.put("fileSize", TableInfo.Column("fileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhoto.put("metadata", TableInfo.Column("metadata", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhoto.put("missionId", TableInfo.Column("missionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPhoto: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysPhoto.add(TableInfo.ForeignKey("Mission", "CASCADE", "CASCADE", listOf("missionId"), listOf("uid")))
        val _indicesPhoto: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPhoto.add(TableInfo.Index("index_Photo_missionId", false, listOf("missionId"), listOf("ASC")))
        val _infoPhoto: TableInfo = TableInfo("Photo", _columnsPhoto, _foreignKeysPhoto, _indicesPhoto)
        val _existingPhoto: TableInfo = read(connection, "Photo")
        if (!_infoPhoto.equals(_existingPhoto)) {
          return ValidationResult(false, """
              |Photo(com.torbenor.core.database.PhotoEntity).
              | Expected:
              |""".trimMargin() + _infoPhoto + """
              |
              | Found:
              |""".trimMargin() + _existingPhoto)
        }
        return ValidationResult(true, null)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "User", "Campaign", "Turbine",
        "Mission", "Keypoint", "Photo")
  }

  public override fun clearAllTables() {
    super.performClear(true, "User", "Campaign", "Turbine", "Mission", "Keypoint", "Photo")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(UserDao::class, UserDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CampaignDao::class, CampaignDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TurbineDao::class, TurbineDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MissionDao::class, MissionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(KeypointDao::class, KeypointDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PhotoDao::class, PhotoDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun userDao(): UserDao = _userDao.value

  public override fun campaignDao(): CampaignDao = _campaignDao.value

  public override fun turbineDao(): TurbineDao = _turbineDao.value

  public override fun missionDao(): MissionDao = _missionDao.value

  public override fun keypointDao(): KeypointDao = _keypointDao.value

  public override fun photoDao(): PhotoDao = _photoDao.value
}
