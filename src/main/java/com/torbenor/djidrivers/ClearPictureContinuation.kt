package com.torbenor.djidrivers

/** Handler for the picture-waiting continuation: clears onPictureReceivedContinuation so that
 * the camera is no longer waiting and can take a new picture. */
internal class ClearPictureContinuation(private val cameraRef: Camera): (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        // This runs the same way for normal completion, failure and cancellation, because e is
        // ignored.
        cameraRef.onPictureReceivedContinuation = null
    }
}
