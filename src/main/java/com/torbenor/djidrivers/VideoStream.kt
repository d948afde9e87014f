/*
 * Wraps the camera stream manager for one camera port and fans its raw frames out to any number of
 * registered stream listeners. enable() registers this object as a frame listener for the port,
 * and also adds a second listener that only logs which cameras are available and enabled.
 * disable() removes both again. Each onFrame callback becomes a YUV frame passed to
 * notifyListeners. Listeners are held as weak references in a copy-on-write list, so unreachable
 * listeners are pruned during delivery.
 */
package com.torbenor.djidrivers

import com.torbenor.droneinterface.iVideoStream
import com.torbenor.libutils.i
import com.torbenor.libutils.logger

import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.v5.manager.datacenter.camera.CameraStreamManager
import dji.v5.manager.interfaces.ICameraStreamManager
import dji.v5.manager.interfaces.ICameraStreamManager.FrameFormat

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

class VideoStream(val cameraPort: ComponentIndexType) :
    iVideoStream, ICameraStreamManager.CameraFrameListener {
    private val cameraStreamManager: CameraStreamManager = CameraStreamManager.getInstance()
    /**
     * Weak references keep a registration from holding a listener in memory. The copy-on-write
     * list lets frame delivery iterate a snapshot while listen or stopListening change the list.
     */
    private val listeners = CopyOnWriteArrayList<WeakReference<iVideoStream.CameraStreamListener>>()
    /**
     * Holds the instance passed to the manager, so that disable can remove that same object. It is
     * null before enable and after disable.
     */
    private var availableCameraListener: ICameraStreamManager.AvailableCameraUpdatedListener? = null

    override suspend fun enable() {
        logger.i("Enabling video stream on port $cameraPort")
        val listener =
            object : ICameraStreamManager.AvailableCameraUpdatedListener {
                override fun onAvailableCameraUpdated(indices: List<ComponentIndexType>) {
                    logger.i("Available streams: $indices")
                }

                override fun onCameraStreamEnableUpdate(enableMap: Map<ComponentIndexType, Boolean>) {
                    logger.i("Camera stream enable update: $enableMap")
                }
            }
        // This listener only logs. Frames arrive solely through the frame listener added below.
        cameraStreamManager.addAvailableCameraUpdatedListener(listener)
        availableCameraListener = listener
        cameraStreamManager.addFrameListener(cameraPort, FrameFormat.YUV420_888, this)
    }

    override suspend fun disable() {
        logger.i("Disabling video stream from port $cameraPort")
        // Removing by `this` detaches the frame callback for the port that enable registered.
        cameraStreamManager.removeFrameListener(this)
        availableCameraListener?.let { cameraStreamManager.removeAvailableCameraUpdatedListener(it) }
        availableCameraListener = null
    }

    override fun onFrame(
        frameData: ByteArray,
        offset: Int,
        length: Int,
        width: Int,
        height: Int,
        format: FrameFormat
    ) {
        // The whole array is passed on with the reported width and height.
        val frame = iVideoStream.YUVFrame(frameData, width, height, iVideoStream.YUVFormat.YUV420P)
        notifyListeners(frame)
    }


    override fun listen(listener: iVideoStream.CameraStreamListener) {
        logger.i("Registering $listener to video stream")
        // Each call adds a new reference, so a listener registered twice receives every frame
        // twice.
        listeners.add(WeakReference(listener))
    }

    override fun stopListening(listener: iVideoStream.CameraStreamListener){
        // Matches by equality of the referent. The reference of a collected listener yields null,
        // so it can never match here.
        val removed = listeners.removeElements { it.get() == listener }
        // For example, stopping a listener twice throws on the second call, because the first call
        // removed all of its references.
        if (removed.isEmpty()) {
            throw iVideoStream.StreamingError("Attempted to unregister a listener that was not registered or already cleaned up: $listener")
        }
    }

    // Removes every element matching the predicate and returns the removed ones.
    private fun <T> CopyOnWriteArrayList<T>.removeElements(predicate: (T) -> Boolean): Set<T> {
        // WeakReference uses identity equality, so removeAll drops exactly the references the
        // predicate matched, including duplicates.
        val removed = filter(predicate).toSet()
        removeAll(removed)
        return removed
    }

    // Delivers the frame to live listeners and drops references whose listener was collected.
    private fun notifyListeners(newFrame: iVideoStream.YUVFrame) {
        // The predicate delivers the frame as a side effect and returns false to keep a live
        // reference. It returns true only for cleared references, which are then removed.
        listeners.removeElements { weakListener ->
            val listener = weakListener.get()
            if (listener != null) {
                listener.receivedFrame(newFrame)
                false
            } else {
                true
            }
        }
    }

}
