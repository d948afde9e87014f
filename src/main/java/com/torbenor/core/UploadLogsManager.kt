/*
 * Builds and uploads bundles of drone flight data and app log files. gatherLogFiles picks log
 * files whose name timestamp falls in a date range. makePackage turns the event, attitude, control
 * and sensor records into CSV files and joins them with those logs into a LogPackage keyed by
 * path. packageRoot names a folder for one upload from the user and the dates, and uploadPackage
 * sends each package file into a batch folder under that root.
 */
package com.torbenor.core

import android.content.Context
import com.torbenor.core.database.UserEntity
import com.torbenor.core.logging.getLogFolder
import com.torbenor.libcnsservers.TorbenorServer
import com.torbenor.libutils.sha256
import com.github.doyaaaaaken.kotlincsv.dsl.csvWriter
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object UploadLogsManager {

    /**
     * Used by packageRoot for the upload time; dateFormatter below is used for range bounds and
     * batch folder names.
     */
    val datetimeFormatter = SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH)
    val dateFormatter = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)

    /**
     * Returns an empty list when the folder cannot be listed; files whose name does not parse are
     * left out.
     */
    fun gatherLogFiles(from: Date, to: Date, context: Context): List<File> {
        val format = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ENGLISH)
        val files = getLogFolder(context).listFiles()?.toList()
        return files?.filter { file: File -> file.isFile } ?.filter {
            file: File ->
            file.name.endsWith(".log")
        }?.filter{
            // Log file names start with their timestamp; keep those within [from, to)
            try {
                // The 19 characters match the pattern's length; names shorter than that throw here
                // and are dropped by the catch below.
                val date = format.parse(it.name.substring(0, 19))
                return@filter if (date != null) {
                    date >= from && date < to
                } else {
                    false
                }
            } catch (e: Exception) {
                return@filter false
            }
        } ?: listOf()
    }

    /**
     * Each CSV gets a header row, even when its list is empty; only CSVs for non-empty lists go
     * into the package.
     */
    fun makePackage(
        events: List<Event>,
        attitudes: List<DroneAttitude>,
        controls: List<AutoPilotControls>,
        sensors: List<DistanceSensorsMeasure>,
        logFiles: List<File>,
        context: Context,
    ): LogPackage {
        val eventsCsvFile = File.createTempFile("events", ".csv", context.cacheDir)
        csvWriter().writeAll(
            listOf(listOf("uid", "time", "tags", "description")) +
                events.map{
                    listOf(it.uid, it.time, it.tags, it.description)
                }, eventsCsvFile
        )
        val attitudesCsvFile = File.createTempFile("attitudes", ".csv", context.cacheDir)
        csvWriter().writeAll(
            listOf(listOf("time", "altitude", "latitude", "longitude", "yaw", "pitch")) +
                    attitudes.map{
                        listOf(it.time, it.altitude, it.latitude, it.longitude, it.yaw, it.pitch)
                    }, attitudesCsvFile
        )
        val controlsCsvFile = File.createTempFile("controls", ".csv", context.cacheDir)
        csvWriter().writeAll(
            listOf(listOf("time", "vEast", "vNorth", "vUp", "yawSpeed", "pitchSpeed")) +
                    controls.map{
                        listOf(it.time, it.vEast, it.vNorth, it.vUp, it.yawSpeed, it.pitchSpeed)
                    }, controlsCsvFile
        )
        val sensorsCsvFile = File.createTempFile("sensors", ".csv", context.cacheDir)
        csvWriter().writeAll(
            listOf(listOf("time", "downward", "upward", "horizontalDistances")) +
                    sensors.map{
                        listOf(it.time, it.downward, it.upward, it.horizontalDistances)
                    }, sensorsCsvFile
        )
        // All four temp files are marked, including those deleted just below.
        listOf(
            eventsCsvFile,
            attitudesCsvFile,
            sensorsCsvFile,
            controlsCsvFile,
        ).forEach(File::deleteOnExit)
        val files = mutableMapOf<String, File>()
        if (events.isNotEmpty()) {
            files["events.csv"] = eventsCsvFile
        }
        if (attitudes.isNotEmpty()) {
            files["attitudes.csv"] = attitudesCsvFile
        }
        if (sensors.isNotEmpty()) {
            files["sensors.csv"] = sensorsCsvFile
        }
        if (controls.isNotEmpty()) {
            files["controls.csv"] = controlsCsvFile
        }
        // CSVs for empty lists are deleted at once; the kept ones stay in the cache for
        // uploadPackage.
        listOf(eventsCsvFile, attitudesCsvFile, sensorsCsvFile, controlsCsvFile)
            .filterNot { it in files.values }
            .forEach { it.delete() }
        // Log files with the same name share one key, so the later one replaces the earlier.
        logFiles.forEach { files["log/" + it.name] = it }
        return LogPackage(files)
    }

    /**
     * Gives "upload-" + first 8 characters of sha256(email) + "-" + current time as
     * yyyyMMdd'T'HHmmss + "-" + from and to as yyyyMMdd.
     */
    fun packageRoot(user: UserEntity, from: Date, to: Date): String {
        return "upload-" + sha256(user.email).substring(0, 8) + "-" +
            datetimeFormatter.format(Date()) + "-" +
            dateFormatter.format(from) + "-" + dateFormatter.format(to)
    }

    suspend fun uploadPackage(date: Date, contents: LogPackage, user: UserEntity, root: String) {
        // date only picks the batch folder name, so calls with different dates under one root land
        // in separate batches.
        val batchFolder = root + "/batch-" + dateFormatter.format(date)
        contents.contents.forEach { (path, file) ->
            val filePath = "android/uploads/$batchFolder/$path"
            // Files go one at a time, in the map's insertion order, each with the user's auth
            // token.
            TorbenorServer.uploadFile("torbenor-drone-logs", filePath, file, user.authToken)
        }
    }
}
