/*
 * Room type converters that turn Date, JSONObject, string maps and InspectionKind into column
 * values and back; each pair round-trips except dates, which lose everything below a whole day.
 */
package com.torbenor.core.database

import androidx.room.TypeConverter
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Klaxon
import java.io.StringReader
import java.util.Date
import org.json.JSONObject

class Converters {
    private val numberOfMillisecondsPerDay = 86400000

    // Dates are stored as a number of whole days since the epoch
    @TypeConverter
    fun fromTimestamp(epoch: Long): Date {
        return Date(epoch * numberOfMillisecondsPerDay)
    }

    @TypeConverter
    fun dateToTimestamp(date: Date): Long {
        // Integer division truncates, so 1.5 days (129600000 ms) is stored as 1 and reads back as
        // 86400000 ms.
        return date.time / numberOfMillisecondsPerDay
    }

    @TypeConverter
    fun jsonToString(jsonObject: JSONObject): String {
        return jsonObject.toString()
    }

    @TypeConverter
    fun stringToJson(jsonString: String): JSONObject {
        return JSONObject(jsonString)
    }

    @TypeConverter
    fun mapToString(map: Map<String, String>): String {
        return JSONObject(map).toString()
    }

    @Suppress("UNCHECKED_CAST")
    @TypeConverter
    fun stringToMap(jsonString: String): Map<String, String> {
        val klaxon = Klaxon()
        // The text is first parsed into a Klaxon JsonObject and then bound to a Map; a null
        // binding raises RuntimeException.
        val result = klaxon.parser(Map::class).parse(StringReader(jsonString)) as JsonObject
        return klaxon.fromJsonObject(result, Map::class.java, Map::class) as Map<String, String>?
                ?: throw RuntimeException("Couldn't parse JSON")
    }

    @TypeConverter
    fun stringToInspectionKind(string: String): InspectionKind {
        return InspectionKind.fromString(string)
    }

    @TypeConverter
    fun inspectionKindToString(kind: InspectionKind): String {
        return kind.toString()
    }
}
