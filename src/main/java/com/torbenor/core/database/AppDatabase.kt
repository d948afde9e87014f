/*
 * Declares the Room database over the six listed entity tables and hands out one shared instance.
 * get builds it under a lock on the companion and caches it in instance, so later calls return the
 * same object.
 */
package com.torbenor.core.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * The app's database; AppDatabase_Impl holds its version 6 schema.
 */
@Database(
    entities = [
        UserEntity::class,
        CampaignEntity::class,
        TurbineEntity::class,
        MissionEntity::class,
        KeypointEntity::class,
        PhotoEntity::class
    ], version = 6, exportSchema = false)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun campaignDao(): CampaignDao
    abstract fun turbineDao(): TurbineDao
    abstract fun missionDao(): MissionDao
    abstract fun keypointDao(): KeypointDao
    abstract fun photoDao(): PhotoDao

    companion object {
        private var instance: AppDatabase? = null

        /**
         * One database per process, opened on the application context at the first call.
         */
        fun get(context: Context): AppDatabase = synchronized(this) {
            // When no complete chain of migrations leads from the stored version to 6,
            // dropAllTables = true drops every table and rebuilds it, and stored rows are lost.
            // The application context keeps the cached database from holding an Activity.
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "app_database")
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                .fallbackToDestructiveMigration(dropAllTables = true)
                .build()
                .also { instance = it }
        }
    }
}
