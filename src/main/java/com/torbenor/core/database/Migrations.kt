/*
 * Room schema migrations: 1→2 adds the Mission parameters column, 2→3 rewrites campaign kinds to
 * the spellings InspectionKind.fromString reads.
 */
package com.torbenor.core.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_1_2: Migration = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The default '{}' gives existing missions an empty JSON object, which the JSON and map
        // converters can parse.
        database.execSQL("ALTER TABLE Mission ADD COLUMN parameters TEXT NOT NULL DEFAULT '{}'")
    }
}

val MIGRATION_2_3: Migration = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("UPDATE Campaign SET kind = replace(replace(kind, \"pales\", \"blades\"), \"mat\", \"tower\")")
    }
}
