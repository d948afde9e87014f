/*
 * Camera picture events: a request signal carrying no data, or metadata describing one stored
 * picture.
 */
package com.torbenor.droneinterface

import java.util.Date

sealed interface PictureEvent {
    object PictureRequested : PictureEvent

    data class PictureDescription(
        val cameraIndex: Int,
        val suffix: String,
        val createTime: Date,
        val fileSize: Long,
    ) : PictureEvent
}
