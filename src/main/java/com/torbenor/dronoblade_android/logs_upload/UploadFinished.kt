/*
 * UploadStatus singleton with no data, so every reference is the same instance.
 */
package com.torbenor.dronoblade_android.logs_upload

object UploadFinished: UploadStatus
