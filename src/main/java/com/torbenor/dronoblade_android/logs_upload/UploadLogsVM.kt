/*
 * Exports telemetry and log files one day at a time and reports progress through a status flow.
 * The factory looks up the cached user and the telemetry database before it builds the view model.
 * startExport then goes through each day in the range: it reads four telemetry tables and gathers
 * log files, packages them and uploads them under one shared root. Meanwhile the status moves from
 * not started to in progress, then to finished or failed. reset puts the status back to its
 * starting value.
 */
package com.torbenor.dronoblade_android.logs_upload

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.torbenor.core.DBTelemetrySink
import com.torbenor.core.GlobalSettings
import com.torbenor.core.TelemetryDatabase
import com.torbenor.core.UploadLogsManager
import com.torbenor.core.database.AppDatabase
import com.torbenor.core.database.UserEntity
import com.torbenor.libutils.addDays
import com.torbenor.libutils.daysBetween
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class UploadLogsVM(private val user: UserEntity, private val telemetryDatabase: TelemetryDatabase) : ViewModel() {
    companion object {
        val factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // Construction throws RuntimeException when no user id is cached or no user row
                // matches it, so the view model never exists without a user.
                val app: Application = checkNotNull(this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val db = AppDatabase.get(app)
                val telemetryDb = DBTelemetrySink.getInstance(app.applicationContext).telemetryDatabase
                val userId = GlobalSettings.get(app).cachedUserId ?: throw RuntimeException("No user stored")
                // runBlocking holds the creating thread until the IO lookup returns, because the
                // initializer must return a ready instance.
                val user =
                    runBlocking(Dispatchers.IO) { db.userDao().findById(userId) } ?: throw RuntimeException("User not found")

                return@initializer UploadLogsVM(user, telemetryDb)
            }
        }
    }

    /**
     * Only this class writes the state; the public flow is typed read-only.
     */
    private val _uploadStatus = MutableStateFlow<UploadStatus>(UploadNotStarted)
    val uploadStatus: Flow<UploadStatus> = _uploadStatus

    /**
     * Work runs on IO in viewModelScope, so clearing the view model cancels it; the returned Job
     * lets callers wait on it or cancel it.
     */
    fun startExport(from: Date, to: Date, context: Context): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            try {
                // The root is computed once, so every day's package goes under the same root.
                val packageRoot = UploadLogsManager.packageRoot(user, from, to)

                // Upload a log package for every day from 'from' to 'to'
                val days = daysBetween(from, to)
                for (day in days) {
                    // Set before that day's reads, so observers see which day is being processed.
                    _uploadStatus.value = UploadInProgress(day)

                    // Every query uses the window from this day's Date.getTime to the same moment
                    // one day later, in epoch milliseconds.
                    val dayEnd = day.addDays(1)

                    val events = telemetryDatabase.eventsDao()
                        .getAll(day.getTime(), dayEnd.getTime())
                    val attitude = telemetryDatabase.attitudeDao()
                        .getAll(day.getTime(), dayEnd.getTime())
                    val controls = telemetryDatabase.controlsDao()
                        .getAll(day.getTime(), dayEnd.getTime())
                    val distance = telemetryDatabase.distanceSensorsMeasureDao()
                        .getAll(day.getTime(), dayEnd.getTime())

                    val logFiles = UploadLogsManager.gatherLogFiles(day, dayEnd, context)
                    val logsPackage =
                        UploadLogsManager.makePackage(events, attitude, controls, distance, logFiles, context)

                    UploadLogsManager.uploadPackage(day, logsPackage, user, packageRoot)
                }

                _uploadStatus.value = UploadFinished
            } catch (e: Exception) {
                // Any exception ends the loop at the failing day and leaves earlier uploads in
                // place; the message may be null.
                _uploadStatus.value = UploadFailed(e.message)
            }
        }
    }

    fun reset() {
        _uploadStatus.value = UploadNotStarted
    }
}
