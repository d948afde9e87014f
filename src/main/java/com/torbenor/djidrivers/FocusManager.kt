/*
 * Sets a camera's focus point through keys bound to one component port. A point is applied by
 * switching to autofocus, writing the target, waiting, then switching back to manual focus.
 * Instances come only from the suspending factory, which first builds the ring-value observable
 * for the same port and scope.
 */
package com.torbenor.djidrivers

import com.torbenor.droneinterface.iFocusManager

import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.key.DJIKey
import dji.sdk.keyvalue.key.KeyTools
import dji.sdk.keyvalue.value.camera.CameraFocusMode
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.sdk.keyvalue.value.common.DoublePoint2D
import dji.v5.manager.KeyManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class FocusManager private constructor(port: ComponentIndexType, override val ringValue: RingValueObservable): iFocusManager {
    private val focusModeKey: DJIKey<CameraFocusMode> = KeyTools.createKey(CameraKey.KeyCameraFocusMode, port)
    private val focusTargetKey: DJIKey<DoublePoint2D> = KeyTools.createKey(CameraKey.KeyCameraFocusTarget, port)
    private val keyManager = KeyManager.getInstance()

    /**
     * The three writes are made in this order, so the target is set while the mode is AF and the
     * camera ends in MANUAL. The pair's first value becomes the target's x and its second becomes
     * the y.
     */
    override suspend fun setFocusTarget(point: Pair<Double, Double>) {
        setValueAsync(keyManager, focusModeKey, CameraFocusMode.AF)
        setValueAsync(keyManager, focusTargetKey, DoublePoint2D(point.first, point.second))
        // give the autofocus time to settle before switching back to manual focus
        delay(3000)
        setValueAsync(keyManager, focusModeKey, CameraFocusMode.MANUAL)
    }

    companion object {
        const val DELAY_AFTER_FOCUS = 3000L
        /**
         * Suspends until the ring-value observable for this port exists, because the constructor
         * needs it ready.
         */
        suspend fun new(port: ComponentIndexType, scope: CoroutineScope): FocusManager {
            val ringValue = RingValueObservable.new(port, scope)
            return FocusManager(port, ringValue)
        }
    }
}
