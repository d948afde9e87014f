/*
 * Defines a video source contract: callers enable or disable streaming from coroutines and
 * register listeners that receive YUV frames.
 */
package com.torbenor.droneinterface

interface iVideoStream {
    enum class YUVFormat {
        YUV420P,
        YUV420SP
    }
    /**
     * Generated equality compares the ByteArray by reference, not contents, so two frames with
     * identical pixels differ.
     */
    data class YUVFrame(val data: ByteArray, val width: Int, val height: Int, val format: YUVFormat)
    fun interface CameraStreamListener {
        fun receivedFrame(frame: YUVFrame)
    }
    class StreamingError(message: String): Exception(message)

    suspend fun enable()
    suspend fun disable()

    fun listen(listener: CameraStreamListener)
    fun stopListening(listener: CameraStreamListener)
}
