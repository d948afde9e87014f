/*
 * Common type for the upload states that the view model publishes.
 */
package com.torbenor.dronoblade_android.logs_upload

interface UploadStatus
