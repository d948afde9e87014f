package com.torbenor.dronoblade_android.logs_upload

/**
 * The initial state, which reset also restores.
 */
object UploadNotStarted : UploadStatus
