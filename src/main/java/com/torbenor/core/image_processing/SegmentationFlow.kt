/*
 * Turns frames of a video stream into a hot, shared state of segmentation results. When the state
 * starts, the ONNX model is read from assets once on the IO dispatcher; frames are then thinned by
 * time, gated by the enabled flag and run through the model. Collectors see only the latest value,
 * which is null at first and whenever segmentation is off or the score is too low.
 */
package com.torbenor.core.image_processing

import android.content.Context
import com.torbenor.droneinterface.iVideoStream
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.i
import com.torbenor.libutils.optionalFlatMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.withContext

class SegmentationFlow(
    stream: Flow<iVideoStream?>,
    context: Context,
    isSegmentationEnabled: Flow<Boolean>,
    scope: CoroutineScope
) : Flow<Segmentation?> {

    /**
     * Eagerly starts collecting in scope at construction, so the model loads and frames are
     * processed even with no collector.
     */
    private val stateFlow: StateFlow<Segmentation?> = flow {
        val segmentationModel = withContext(Dispatchers.IO) {
            ModelONNX(context.resources.assets.open("training-0010.onnx").use {
                it.readBytes()
            })
        }
        val callbackFlow = stream.optionalFlatMap { it?.framesFlow() }
        // conflate keeps only the newest frame while the model is busy, so slow segmentation never
        // queues frames.
        val framesDebounced = callbackFlow.everySeconds(DELAY_BETWEEN_UPDATES).conflate().filterNotNull()
        // combine re-fires on either input: disabling emits null at once, and re-enabling re-sends
        // the last frame.
        emitAll(
            framesDebounced.combine(isSegmentationEnabled) { frame, isSegmentationEnabled ->
                if (isSegmentationEnabled) {
                    return@combine frame
                } else {
                    return@combine null
                }
            }.map {
                if (it == null) {
                    null
                } else {
                    computeSegmentation(it, segmentationModel)
                }
            }
        )
    }.stateIn(scope, SharingStarted.Eagerly, null)

    override suspend fun collect(collector: FlowCollector<Segmentation?>) {
        stateFlow.collect(collector)
    }

    companion object {
        const val MIN_SCORE_ALLOWED = 0.5

        private fun computeSegmentation(
            frame: iVideoStream.YUVFrame,
            segmentationModel: ModelONNX
        ): Segmentation? {
            getLogger().i("Frame received: Segmentation starting")
            val segmentation = segmentationModel.segment(frame)
            // Strictly greater: a score of exactly 0.5 yields null.
            if (segmentation.score > MIN_SCORE_ALLOWED) {
                return segmentation
            }
            return null
        }

        private fun iVideoStream.framesFlow(): Flow<iVideoStream.YUVFrame> {
            return callbackFlow {
                val listener = iVideoStream.CameraStreamListener {
                    // trySend never suspends the camera callback; when the channel is full the
                    // frame is dropped.
                    trySend(it)
                }
                listen(listener)
                awaitClose {
                    this@framesFlow.stopListening(listener)
                }
            }
        }

        // Passes a value only if more than delayMillis have elapsed since the last one passed; others are dropped.
        private fun <T> Flow<T>.everySeconds(delayMillis: Long): Flow<T> {
            // Set once when the operator is built and shared by all collections. With 1500 ms,
            // frames at 1000 and 1600 ms after that: the first is dropped, the second passes and
            // resets the clock.
            var lastInstant: Long = System.currentTimeMillis()
            return flow {
                collect {
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis - lastInstant > delayMillis) {
                        emit(it)
                        lastInstant = currentTimeMillis
                    }
                }
            }
        }

        const val DELAY_BETWEEN_UPDATES = 1500L
    }

}
