/*
 * Exception type for OpenGL ES error codes. fromCode maps a known code to a shared instance, maps
 * no-error to null, and maps any other code to a new instance whose message names the raw number.
 */
package com.torbenor.ui_widgets.camera_view

import android.opengl.GLES32

@Suppress("MemberVisibilityCanBePrivate")
class GlError(msg: String): Exception(msg) {
    companion object {
        /**
         * These instances are built once when the companion initialises, so their stack traces
         * point there rather than at the place they are thrown.
         */
        val GL_INVALID_ENUM = GlError("GL_INVALID_ENUM")
        val GL_INVALID_VALUE = GlError("GL_INVALID_VALUE")
        val GL_INVALID_OPERATION = GlError("GL_INVALID_OPERATION")
        val GL_INVALID_FRAMEBUFFER_OPERATION = GlError("GL_INVALID_FRAMEBUFFER_OPERATION")
        val GL_OUT_OF_MEMORY = GlError("GL_OUT_OF_MEMORY")
        val GL_STACK_UNDERFLOW = GlError("GL_STACK_UNDERFLOW")
        val GL_STACK_OVERFLOW = GlError("GL_STACK_OVERFLOW")
        fun fromCode(errorCode: Int) = when (errorCode) {
            GLES32.GL_INVALID_ENUM -> GlError.GL_INVALID_ENUM
            GLES32.GL_INVALID_VALUE -> GlError.GL_INVALID_VALUE
            GLES32.GL_INVALID_OPERATION -> GlError.GL_INVALID_OPERATION
            GLES32.GL_INVALID_FRAMEBUFFER_OPERATION -> GlError.GL_INVALID_FRAMEBUFFER_OPERATION
            GLES32.GL_OUT_OF_MEMORY -> GlError.GL_OUT_OF_MEMORY
            GLES32.GL_STACK_UNDERFLOW -> GlError.GL_STACK_UNDERFLOW
            GLES32.GL_STACK_OVERFLOW -> GlError.GL_STACK_OVERFLOW
            // Returning null here lets callers throw only when the result is non-null.
            GLES32.GL_NO_ERROR -> null
            else -> GlError("Unknown code: $errorCode")
        }
    }
}
