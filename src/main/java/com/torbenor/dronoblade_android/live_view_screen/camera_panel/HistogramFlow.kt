/*
 * Turns a flow of optional video streams into a throttled flow of brightness histograms. Each
 * stream is subscribed to through a listener-backed callback flow, and frames are thinned so at
 * most one passes per DELAY_BETWEEN_UPDATES. Each surviving frame's first width×height bytes are
 * sampled into 85 bins on Dispatchers.Default. An error is logged and then ends the flow.
 */
package com.torbenor.dronoblade_android.live_view_screen.camera_panel

import com.torbenor.core.image_processing.Histogram
import com.torbenor.droneinterface.iVideoStream
import com.torbenor.libutils.e
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.optionalFlatMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transform

/**
 * Flow of histograms computed from camera stream frames.
 * It drops most of the frames to avoid overloading the CPU.
 * The histogram is computed in a background thread.
 */
class HistogramFlow(private val stream: Flow<iVideoStream?>): Flow<Histogram?> {
    private val computeContext = Dispatchers.Default

    private val _flow: Flow<Histogram?>
    init {
        val frames = stream
            .optionalFlatMap { it?.let { videoStream -> framesFlow(videoStream) } }
            .everySeconds(DELAY_BETWEEN_UPDATES)

        _flow = frames
            .map { frame -> frame?.let { computeHistogram(it) } }
            .flowOn(computeContext)
            .catch { error -> this@HistogramFlow.getLogger().e("Error in histogram computation", error) }
    }

    override suspend fun collect(collector: FlowCollector<Histogram?> ) {
        _flow.collect(collector)
    }

    companion object {
        const val DELAY_BETWEEN_UPDATES = 1000L

        private fun computeHistogram(frame: iVideoStream.YUVFrame): Histogram {
            val imageSize = frame.width * frame.height
            // Use Y plane only for histogram calculation.
            // Skip some pixels to speed up computation.
            val skip = 10
            // Sum skipped pixels to compensate.
            val freqs = MutableList(85) { 0.0 }
            // Takes bytes 0, 10, 20 and so on, and each sample adds skip/imageSize, so the bins
            // total about 1; a 100×100 frame gives 1000 samples of 0.001 each.
            frame.data.slice(0..<imageSize step skip).asSequence().map { it.asUint() }.forEach {
                // Maps 0..255 onto 0..84, e.g. 128 → 42 and 255 → 84.
                val bin = it*85 / 256
                freqs[bin] += skip.toDouble() / imageSize
            }

            return Histogram(freqs)
        }

        private fun framesFlow(stream: iVideoStream): Flow<iVideoStream.YUVFrame> = callbackFlow{
            val listener = iVideoStream.CameraStreamListener { frame ->
                trySend(frame)
            }
            stream.listen(listener)
            // Suspends until the collector cancels, then unregisters the listener.
            awaitClose { stream.stopListening(listener) }
        }

        private fun <T> Flow<T>.everySeconds(delayMillis: Long): Flow<T> {
            // Read once, when the operator is built in init, so the first frame passes only after
            // more than the delay since construction.
            var lastEmitTime = System.currentTimeMillis()
            return this.transform { value ->
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastEmitTime > delayMillis) {
                    emit(value)
                    lastEmitTime = currentTime
                }
            }
        }

        private fun Byte.asUint(): Int {
            // Reads the signed byte as unsigned, e.g. -1 → 255.
            return if (this < 0) this.toInt() + 256 else this.toInt()
        }
    }

}
