/*
 * Application entry point: attachBaseContext hands the app to ContextSetupper first. onCreate then
 * sets up the drone manager, sends telemetry to the database sink and opens a new log file for
 * this launch.
 */
package com.torbenor.dronoblade_android

import android.app.Application
import android.content.Context
import com.torbenor.core.DBTelemetrySink
import com.torbenor.core.logging.getLogFolder
import com.torbenor.libutils.telemetry.TelemetryManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.logging.FileHandler
import java.util.logging.Logger
import java.util.logging.SimpleFormatter

/**
 * Sets up the drone SDK, the telemetry sink and the log files that the logs upload reads.
 */
class DronobladeApplication : Application() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        ContextSetupper.attachBaseContext(this)
    }

    override fun onCreate() {
        super.onCreate()
        DroneManager.setup(this)
        TelemetryManager.configure(DBTelemetrySink.getInstance(this))

        // The name is local time to the second, so each launch gets its own file; two launches
        // within one second append to the same file.
        val name = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ENGLISH).format(Date())
        val handler = FileHandler(File(getLogFolder(this), "$name.log").path, true)
        handler.formatter = SimpleFormatter()
        // Added to the root logger, so every java.util.logging logger also writes to this file.
        Logger.getLogger("").addHandler(handler)
    }
}
