/*
 * UploadStatus that carries an error message, which may be null.
 */
package com.torbenor.dronoblade_android.logs_upload

data class UploadFailed(val error: String?): UploadStatus
