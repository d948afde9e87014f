/*
 * Drives StreamRenderer with a state flow of fake video streams under virtual time and records the
 * calls each stream receives. The test switches from one stream to another and then to none. It
 * checks when streams start and stop, that a failing disable does not halt the switch, and that
 * frames request no render without a surface.
 */
package com.torbenor.ui_widgets

import com.torbenor.droneinterface.iVideoStream
import com.torbenor.ui_widgets.camera_view.StreamRenderer
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalCoroutinesApi::class)
class StreamRendererTest {
    /**
     * Records each call by name. With failOnDisable it records disable and then throws
     * StreamingError.
     */
    private class RecordingStream(private val failOnDisable: Boolean = false) : iVideoStream {
        val calls = mutableListOf<String>()
        override suspend fun enable() { calls += "enable" }
        override suspend fun disable() {
            calls += "disable"
            if (failOnDisable) throw iVideoStream.StreamingError("gone")
        }
        override fun listen(listener: iVideoStream.CameraStreamListener) { calls += "listen" }
        override fun stopListening(listener: iVideoStream.CameraStreamListener) { calls += "stopListening" }
    }

    @Test
    fun followsTheDronesStream() = runTest {
        val first = RecordingStream(failOnDisable = true)
        val second = RecordingStream()
        val streams = MutableStateFlow<iVideoStream?>(first)
        // runTest cancels backgroundScope when the test ends, so the renderer's collection does
        // not keep the test waiting.
        val renderer = StreamRenderer(streams, backgroundScope)
        var renders = 0
        renderer.requestRender = { renders++ }

        // Nothing starts at once: listen and enable come only after a delay of at most 1001 ms of
        // virtual time.
        runCurrent()
        assertEquals(emptyList<String>(), first.calls)
        advanceTimeBy(1001)
        // listen is registered before enable.
        assertEquals(listOf("listen", "enable"), first.calls)

        // A failing stop is logged and the switch goes on.
        streams.value = second
        // Stopping the old stream needs no delay: runCurrent alone shows stopListening and then
        // disable.
        runCurrent()
        assertEquals(listOf("listen", "enable", "stopListening", "disable"), first.calls)
        advanceTimeBy(1001)
        assertEquals(listOf("listen", "enable"), second.calls)

        // No drone: the stream is stopped and nothing new is started.
        streams.value = null
        advanceTimeBy(1001)
        assertEquals(listOf("listen", "enable", "stopListening", "disable"), second.calls)
        // With no current stream, stopping adds no calls.
        renderer.stopCurrentStream()
        assertEquals(4, second.calls.size)

        // No surface yet, so frames never request a render.
        renderer.receivedFrame(StreamRenderer.grayFrame)
        assertEquals(0, renders)
    }
}
