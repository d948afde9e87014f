package com.torbenor.djidrivers

import com.torbenor.droneinterface.PictureEvent
import com.torbenor.libutils.d
import com.torbenor.libutils.getLogger

import kotlinx.coroutines.CoroutineScope

/** Emits the picture event to the camera's _pictureFlow, logging before and after. */
internal suspend fun emitPictureEvent(scope: CoroutineScope, event: PictureEvent, camera: Camera) {
    d(scope.getLogger(), "Emitting $event")
    // If _pictureFlow suspends on emit, the second log line appears only after that wait ends.
    camera._pictureFlow.emit(event)
    d(scope.getLogger(), "Done emitting $event")
}
