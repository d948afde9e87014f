/*
 * OpenGL ES 3 surface that redraws only when the StreamRenderer invokes the tryRender callback it
 * is given.
 */
package com.torbenor.ui_widgets.camera_view

import android.content.Context
import android.opengl.GLSurfaceView

class StreamViewer(ctx: Context, renderer: StreamRenderer) : GLSurfaceView(ctx) {
    init {
        setEGLContextClientVersion(3)
        debugFlags = DEBUG_CHECK_GL_ERROR or DEBUG_LOG_GL_CALLS
        renderer.requestRender = ::tryRender
        setRenderer(renderer)
        // The render mode can only be set after setRenderer, so this line must stay below it.
        renderMode = RENDERMODE_WHEN_DIRTY
    }

    private fun tryRender() {
        try {
            requestRender()
        } catch (_: NullPointerException) {
            // requestRender may throw here; the frame is simply skipped
        }
    }
}
