/*
 * UploadStatus that carries one non-null Date; equality compares that date.
 */
package com.torbenor.dronoblade_android.logs_upload

import java.util.Date

data class UploadInProgress(val curentDate: Date): UploadStatus
