/*
 * Draws a live YUV video stream onto a GL surface as one full-view textured quad, and shows a flat
 * gray frame when there is no stream. A coroutine collects stream changes in turn: it stops the
 * old stream, waits one second, then starts the new one with this renderer registered as its
 * listener. receivedFrame stores each incoming frame under a lock and asks for a render.
 * onSurfaceCreated builds the shader program, buffers and three textures and only then sets
 * isReady. onDrawFrame uploads the luma and chroma planes again for each draw, sets an aspect-fill
 * scaling matrix and draws two triangles.
 */
package com.torbenor.ui_widgets.camera_view

import android.opengl.GLES32
import android.opengl.GLSurfaceView
import com.torbenor.droneinterface.iVideoStream
import com.torbenor.libutils.d
import com.torbenor.libutils.e
import com.torbenor.libutils.i
import com.torbenor.libutils.logger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer
import java.util.Date
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Collection of streamObservable starts in init, as soon as the renderer is constructed and
 * possibly before the GL surface exists, so every render request goes through
 * requestRenderIfReady.
 */
class StreamRenderer(streamObservable: Flow<iVideoStream?>, scope: CoroutineScope) : GLSurfaceView.Renderer, iVideoStream.CameraStreamListener {

    //region Static
    companion object {
        /**
         * Units 0, 1 and 2 must match the sampler values set with glUniform1i in setupTexture;
         * changing one needs the other changed too.
         */
        const val Y_TEXTURE = GLES32.GL_TEXTURE0
        const val U_TEXTURE = GLES32.GL_TEXTURE1
        const val V_TEXTURE = GLES32.GL_TEXTURE2

        /**
         * A 16x16 YUV420P frame of 16*16*3/2 = 384 bytes, all 127. Once the shader normalises
         * them, the chroma offsets are near zero and r, g and b all come out near y, about 0.498,
         * so it shows as mid gray.
         */
        val grayFrame: iVideoStream.YUVFrame by lazy {
            val res = 16

            val bytes = ByteArray(res * res * 3 / 2) { 127 }

            iVideoStream.YUVFrame(bytes, res, res, iVideoStream.YUVFormat.YUV420P)

        }

    }
    //endregion

    //region Properties
    private var currentStream: iVideoStream? = null

    /**
     * Set only as the last step of onSurfaceCreated and never reset, so renders are requested only
     * after the program, buffers and textures exist.
     */
    private var isReady: Boolean = false

    /**
     * Emissions are handled one after another, so a stream is stopped before the next is started.
     */
    private suspend fun observeStreamChanges(stream: Flow<iVideoStream?>) {
        stream.collect {
            logger.d("Stream changed: $it")

            stopCurrentStream()

            // While waiting, no frames arrive because the old listener is already removed, so the
            // last frame received stays on screen.
            delay(1000L)

            // A stream that fails to start is logged, so later stream changes are still handled.
            try {
                startStream(it)
            } catch (e: Exception) {
                logger.e("Error when starting stream: $e")
            }

            // Requested here as well as in receivedFrame, so the gray frame for a null stream
            // appears without any incoming frame.
            requestRenderIfReady()
        }

    }

    /**
     * A non-null stream gets this renderer as listener before it is enabled. A null stream
     * switches the display to grayFrame.
     */
    internal suspend fun startStream(newStream: iVideoStream?) {
        currentStream = newStream

        if (newStream != null) {
            newStream.listen(this)
            newStream.enable()
        }
        else {
            currentFrame = grayFrame
        }
    }

    /**
     * currentStream is not cleared here; the next startStream replaces it. If stopListening
     * throws, disable is skipped and the exception is only logged.
     */
    suspend fun stopCurrentStream() {
        if (currentStream == null)
            return

        logger.i("Stopping stream")

        try {
            currentStream?.stopListening(this)
            currentStream?.disable()
        }
        catch (e: Exception) {
            logger.e("Error when stopping stream: $e")
        }

        logger.d("Current stream stopped")
    }

    /**
     * Logs any exception that escapes the collection coroutine launched in init.
     */
    private val exceptionHandler = object : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            logger.e("Error in coroutine: $exception")
        }
    }

    /**
     * Indexes into the four vertices of createVertexBufferObject; the six indices are drawn as
     * GL_UNSIGNED_INT.
     */
    private val elementArray = intArrayOf(
            0, 1, 2,  // triangle-1 (top left)
            1, 2, 3,  // triangle-2 (bottom right)
    )

    /**
     * Frame counter and window start used by logFPS.
     */
    private var numberOfFramesSinceLastLog = 0
    private var lastFpsLogTime = Date()

    /**
     * Width divided by height of the view. It stays 1.0 until onSurfaceChanged runs.
     */
    private var viewAspectRatio = 1.0

    /**
     * Written by receivedFrame and startStream, and read in onDrawFrame inside synchronized(this).
     */
    private var currentFrame: iVideoStream.YUVFrame = grayFrame
    /**
     * Read on every draw. When true, pixels whose normalised luma is above 0.9 are drawn pure
     * green instead of their colour.
     */
    var showSaturation: Boolean = true

    /**
     * Supplied from outside; it is invoked only through requestRenderIfReady.
     */
    var requestRender: (() -> Unit)? = null

    //region OpenGL Vars.

    private var yTextureHandle: Int = -1
    /**
     * Texture names stay -1 until setupTexture generates them.
     */
    private var uTextureHandle: Int = -1
    private var vTextureHandle: Int = -1

    // -- uniforms
    private var scalingMatrixLocation: Int = -1
    /**
     * Uniform locations are looked up once in onSurfaceCreated, after the program is linked and in
     * use.
     */
    private var interpretAsPlanarLocation: Int = -1
    private var showSaturationLocation: Int = -1

    // --

    private val vertexShaderCode =
            """#version 300 es
        |layout(location = 0) in vec3 vPosition;
        |layout(location = 1) in vec2 texCoord;
        |uniform mat2 scalingMatrix;
        |out vec2 TexCoord;
        |
        |void main() {
        |   vec2 position2d = scalingMatrix * vPosition.xy;
        |   gl_Position = vec4(position2d.x, position2d.y, vPosition.z, 1.0);
        |   TexCoord = texCoord;
        |}""".trimMargin()

    /**
     * Chroma is mapped from 0..1 to -1..1 by 2*(c-0.5), so 127/255 ≈ 0.498 gives about -0.004. For
     * planar frames u and v come from the red channel of separate textures; for semi-planar frames
     * they come from the red and green channels of the RG8 uTexture.
     */
    private val fragmentShaderCode =
            """#version 300 es
        |precision mediump float;
        |in vec2 TexCoord;
        |uniform sampler2D yTexture;
        |uniform sampler2D uTexture;
        |uniform sampler2D vTexture;
        |uniform bool interpretAsPlanar;
        |uniform bool showSaturation;
        |
        |layout(location = 0) out vec4 diffuseColor;
        |void main() {
        |    float y = texture(yTexture, TexCoord).r;
        |   
        |    if (showSaturation && (y > 0.9)) {
        |        // Draw diagonal line
        |        diffuseColor = vec4(0.0, 1.0, 0.0, 1.0);
        |    } else {
        |        // YUV to RGB conversion
        |        float u;
        |        float v;
        |        if (interpretAsPlanar) {
        |            u = 2.0*(texture(uTexture, TexCoord).r - 0.5);
        |            v = 2.0*(texture(vTexture, TexCoord).r - 0.5);
        |        } else {
        |            // Read both from uTexture
        |            u = 2.0*(texture(uTexture, TexCoord).r - 0.5);
        |            v = 2.0*(texture(uTexture, TexCoord).g - 0.5);
        |        }
        |
        |        // Conversion taken from Wikipedia
        |        float r = y + 1.28033 * v;
        |        float g = y - 0.21482 * u - 0.38059 * v;
        |        float b = y + 2.12798 * u;
        |
        |        diffuseColor = vec4(r, g, b, 1.0);
        |    }
        |}""".trimMargin()

    //endregion

    init {
        // The handler is passed to launch so failures while collecting are logged.
        @Suppress("OPT_IN_USAGE")
        scope.launch(exceptionHandler) {
            observeStreamChanges(streamObservable)
        }

    }
    //endregion

    override fun onSurfaceCreated(unused: GL10, config: EGLConfig?) {
        // The steps run in order: the program must be in use before setupTexture sets sampler
        // uniforms, and isReady is set last.
        checkGlError()

        // Cyan shows wherever the quad does not cover the view.
        GLES32.glClearColor(0f, 1f, 1f, 1.0f)
        // Byte alignment lets rows of any width upload without padding, for example an 8-texel
        // chroma row of a frame with an odd half-width.
        GLES32.glPixelStorei(GLES32.GL_UNPACK_ALIGNMENT, 1)

        checkGlError()

        // createProgram also makes the program current, which the later glUniform1i calls depend
        // on.
        val program = createProgram()

        scalingMatrixLocation = GLES32.glGetUniformLocation(program, "scalingMatrix")
        interpretAsPlanarLocation = GLES32.glGetUniformLocation(program, "interpretAsPlanar")
        showSaturationLocation = GLES32.glGetUniformLocation(program, "showSaturation")

        checkGlError()

        // The attribute pointers record the VBO bound at that moment, and no vertex array object
        // is created here.
        createVertexBufferObject()

        checkGlError()

        // The element buffer stays bound to GL_ELEMENT_ARRAY_BUFFER, which lets glDrawElements use
        // offset 0.
        createElementBufferObject()

        checkGlError()

        setupTexture(program)

        checkGlError()

        isReady = true
    }

    //region Initializers

    private fun createProgram(): Int {
        // Links and makes the program current. The handle is returned for the uniform lookups in
        // onSurfaceCreated and setupTexture.
        val program = GLES32.glCreateProgram()

        // Create the shader program and use it for drawing
        val vertexShader = compileShader(GLES32.GL_VERTEX_SHADER, vertexShaderCode)
        val fragmentShader = compileShader(GLES32.GL_FRAGMENT_SHADER, fragmentShaderCode)

        GLES32.glAttachShader(program, vertexShader)
        GLES32.glAttachShader(program, fragmentShader)

        GLES32.glLinkProgram(program)
        GLES32.glUseProgram(program)

        return program
    }

    /**
     * A failed compile is logged with the info log, and the shader handle is returned either way.
     */
    private fun compileShader(type: Int, shaderCode: String): Int {
        logger.i("Compiling: \n$shaderCode")

        val shader = GLES32.glCreateShader(type)

        GLES32.glShaderSource(shader, shaderCode)

        GLES32.glCompileShader(shader)

        val compiled = IntArray(1)
        GLES32.glGetShaderiv(shader, GLES32.GL_COMPILE_STATUS, compiled, 0)

        if (compiled[0] != GLES32.GL_TRUE) {
            logger.e("Couldn't compile: ${compiled[0]} ${GLES32.glGetShaderInfoLog(shader)}")
        }
        else {
            logger.i("Successfully compiled!")
        }

        return shader
    }

    /**
     * Each vertex has 5 floats, a stride of 20 bytes: xyz at byte 0 and the texture coordinate at
     * byte 12. t = 0 is at the top, so the first row of frame data appears at the top of the view.
     */
    private fun createVertexBufferObject() {
        val vbo = intBuffer()

        GLES32.glGenBuffers(1, vbo)

        val vboHandle = vbo[0]

        logger.d("VBO: $vboHandle")

        val vCoordinates = floatArrayOf( //   Coordinates         Texture
                -1f, 1f, 0f, 0f, 0f, //  Top left     0
                1f, 1f, 0f, 1f, 0f,  // Top right    1
                -1f, -1f, 0f, 0f, 1f, // Bot left     2
                1f, -1f, 0f, 1f, 1f  // Bot right    3
        )

        val buffer = convertToBuffer(vCoordinates)

        GLES32.glBindBuffer(GLES32.GL_ARRAY_BUFFER, vboHandle)
        // 20 floats * 4 bytes = 80 bytes.
        GLES32.glBufferData(GLES32.GL_ARRAY_BUFFER, vCoordinates.size * 4, buffer, GLES32.GL_STATIC_DRAW)

        // Enable vertex attributes
        GLES32.glEnableVertexAttribArray(0)
        GLES32.glVertexAttribPointer(0, 3, GLES32.GL_FLOAT, false, 5 * 4, 0) // vPosition

        GLES32.glEnableVertexAttribArray(1)
        GLES32.glVertexAttribPointer(1, 2, GLES32.GL_FLOAT, false, 5 * 4, 3 * 4) // texCoord
    }

    private fun createElementBufferObject() {
        val ebo = intBuffer()

        GLES32.glGenBuffers(1, ebo)

        val eboHandle = ebo[0]

        logger.d("EBO: $eboHandle")

        val buffer = convertToBuffer(elementArray)

        GLES32.glBindBuffer(GLES32.GL_ELEMENT_ARRAY_BUFFER, eboHandle)
        // 6 ints * 4 bytes = 24 bytes.
        GLES32.glBufferData(GLES32.GL_ELEMENT_ARRAY_BUFFER, elementArray.size * 4, buffer, GLES32.GL_STATIC_DRAW)
    }

    /**
     * Binds one texture to each unit and points the samplers at units 0, 1 and 2. With NEAREST min
     * filtering the textures are complete without mipmaps.
     */
    private fun setupTexture(program: Int) {
        val textures = intBuffer(3)

        GLES32.glGenTextures(3, textures)

        yTextureHandle = textures[0]
        uTextureHandle = textures[1]
        vTextureHandle = textures[2]

        // Bind textures
        GLES32.glActiveTexture(Y_TEXTURE)
        GLES32.glBindTexture(GLES32.GL_TEXTURE_2D, yTextureHandle)

        GLES32.glActiveTexture(U_TEXTURE)
        GLES32.glBindTexture(GLES32.GL_TEXTURE_2D, uTextureHandle)

        GLES32.glActiveTexture(V_TEXTURE)
        GLES32.glBindTexture(GLES32.GL_TEXTURE_2D, vTextureHandle)

        // Set texture units for samplers
        val yTextureUniformLocation = GLES32.glGetUniformLocation(program, "yTexture")
        GLES32.glUniform1i(yTextureUniformLocation, 0)

        val uTextureUniformLocation = GLES32.glGetUniformLocation(program, "uTexture")
        GLES32.glUniform1i(uTextureUniformLocation, 1)

        val vTextureUniformLocation = GLES32.glGetUniformLocation(program, "vTexture")
        GLES32.glUniform1i(vTextureUniformLocation, 2)

        // Set texture parameters
        for (location in sequenceOf(Y_TEXTURE, U_TEXTURE, V_TEXTURE)) {
            GLES32.glActiveTexture(location)
            GLES32.glTexParameteri(GLES32.GL_TEXTURE_2D, GLES32.GL_TEXTURE_WRAP_S, GLES32.GL_MIRRORED_REPEAT)
            GLES32.glTexParameteri(GLES32.GL_TEXTURE_2D, GLES32.GL_TEXTURE_WRAP_T, GLES32.GL_MIRRORED_REPEAT)
            GLES32.glTexParameteri(GLES32.GL_TEXTURE_2D, GLES32.GL_TEXTURE_MIN_FILTER, GLES32.GL_NEAREST)
            GLES32.glTexParameteri(GLES32.GL_TEXTURE_2D, GLES32.GL_TEXTURE_MAG_FILTER, GLES32.GL_NEAREST)
        }

        logger.d("Setup textures : $yTextureHandle ($yTextureUniformLocation), $uTextureHandle ($uTextureUniformLocation), $vTextureHandle ($vTextureUniformLocation)")
    }

    //endregion

    override fun onSurfaceChanged(unused: GL10, width: Int, height: Int) {
        // Only the viewport and aspect ratio change here; the scaling matrix is rebuilt on each
        // draw.
        GLES32.glViewport(0, 0, width, height)

        viewAspectRatio = width.toDouble() / height
    }

    /**
     * The frame is copied out under the lock, so a concurrent receivedFrame cannot swap it partway
     * through a draw.
     */
    override fun onDrawFrame(unused: GL10) {
        GLES32.glClear(GLES32.GL_COLOR_BUFFER_BIT)

        val currentFrame = synchronized(this) { currentFrame }

        GLES32.glUniform1i(showSaturationLocation, showSaturation.toInt())

        // YUV420P is planar
        val interpretAsPlanar = currentFrame.format == iVideoStream.YUVFormat.YUV420P

        GLES32.glUniform1i(interpretAsPlanarLocation, interpretAsPlanar.toInt())

        // Load the bytebuffers for Y, U and V.
        val yLength = currentFrame.width * currentFrame.height
        // The Y plane is the first width*height bytes, for example 256 for grayFrame.
        val yBytes = ByteBuffer.wrap(currentFrame.data, 0, yLength)

        GLES32.glActiveTexture(Y_TEXTURE)
        GLES32.glTexImage2D(GLES32.GL_TEXTURE_2D, 0, GLES32.GL_R8, currentFrame.width, currentFrame.height, 0, GLES32.GL_RED, GLES32.GL_UNSIGNED_BYTE, yBytes)

        checkGlError()

        when (currentFrame.format) {
            iVideoStream.YUVFormat.YUV420P -> {
                // For 16x16, U is 64 bytes at offset 256 and V is 64 bytes at 320, ending at 384,
                // which is the exact grayFrame size. Each plane is uploaded as an 8x8 texture.
                val chromaLength = yLength / 4

                val uBytes = allocateAndCopy(currentFrame.data, yLength, chromaLength)
                val vBytes = allocateAndCopy(currentFrame.data, yLength + chromaLength, chromaLength)

                GLES32.glActiveTexture(U_TEXTURE)
                GLES32.glTexImage2D(GLES32.GL_TEXTURE_2D, 0, GLES32.GL_R8, currentFrame.width / 2, currentFrame.height / 2, 0, GLES32.GL_RED, GLES32.GL_UNSIGNED_BYTE, uBytes)

                checkGlError()

                GLES32.glActiveTexture(V_TEXTURE)
                GLES32.glTexImage2D(GLES32.GL_TEXTURE_2D, 0, GLES32.GL_R8, currentFrame.width / 2, currentFrame.height / 2, 0, GLES32.GL_RED, GLES32.GL_UNSIGNED_BYTE, vBytes)

                checkGlError()
            }
            iVideoStream.YUVFormat.YUV420SP -> {
                // Interleaved UV pairs: 128 bytes for 16x16, uploaded as an 8x8 RG8 texture with 2
                // bytes per texel. The V texture keeps whatever it last held.
                val uvLength = yLength / 2

                val combinedUVBytes = allocateAndCopy(currentFrame.data, yLength, uvLength)

                GLES32.glActiveTexture(U_TEXTURE)
                GLES32.glTexImage2D(GLES32.GL_TEXTURE_2D, 0, GLES32.GL_RG8, currentFrame.width / 2, currentFrame.height / 2, 0, GLES32.GL_RG, GLES32.GL_UNSIGNED_BYTE, combinedUVBytes)

                checkGlError()
            }
        }

        //Update scaling matrix
        val videoAspect = currentFrame.width.toDouble() / currentFrame.height.toDouble()

        //Encode the video's aspect ratio into the scaling matrix
        val aspectRatioRelativeToScreen = videoAspect / viewAspectRatio

        val scalingMatrixF = if (aspectRatioRelativeToScreen > 1.0) {
            floatArrayOf(
                    aspectRatioRelativeToScreen.toFloat(), 0f,
                    0f, 1f
            )
        }
        else {
            floatArrayOf(
                    1f, 0f,
                    0f, 1f / aspectRatioRelativeToScreen.toFloat()
            )
        }

        // Since the matrix is diagonal, column-major order is irrelevant here.
        GLES32.glUniformMatrix2fv(scalingMatrixLocation, 1, false, convertToBuffer(scalingMatrixF))

        checkGlError()

        // Draw the square (two triangles)
        GLES32.glDrawElements(GLES32.GL_TRIANGLES, elementArray.size, GLES32.GL_UNSIGNED_INT, 0)

        checkGlError()

        //Log fps
        logFPS()
    }

    /**
     * Copies a slice into a new direct native-order buffer, so the returned buffer starts at the
     * requested plane with position 0.
     */
    private fun allocateAndCopy(data: ByteArray, offsetIntoArray: Int, bufferLength: Int): ByteBuffer {
        val destBuffer = ByteBuffer.allocateDirect(bufferLength).order(ByteOrder.nativeOrder())

        destBuffer.rewind()
        destBuffer.put(data, offsetIntoArray, bufferLength).rewind()

        return destBuffer
    }

    /**
     * Counts draws and logs the count once more than 1000 ms have passed, then restarts the window
     * from now.
     */
    private fun logFPS() {
        numberOfFramesSinceLastLog++

        val now = Date()

        if ((now.time - lastFpsLogTime.time) > 1000L) {
            logger.d("FPS: $numberOfFramesSinceLastLog")

            numberOfFramesSinceLastLog = 0
            lastFpsLogTime = now
        }
    }

    /**
     * Only calls requestRender if ready for it. Otherwise it does nothing. It's important that requestRender IS never called while not ready.
     */
    internal fun requestRenderIfReady() {
        if (isReady) {
            requestRender?.invoke()
        }
    }

    /**
     * Reads one pending GL error code and logs it when GlError.fromCode returns non-null.
     */
    private fun checkGlError() {
        GlError.fromCode(GLES32.glGetError())?.also {
            logger.e("OpenGL error: $it")
        }
    }

    /**
     * Only the newest frame is kept: frames that arrive between draws replace each other.
     */
    override fun receivedFrame(frame: iVideoStream.YUVFrame) {
        synchronized(this) {
            currentFrame = frame
            requestRenderIfReady()
        }
    }

    //region Utilities

    private fun intBuffer(length: Int = 1): IntBuffer = ByteBuffer.allocateDirect(length * 4).order(ByteOrder.nativeOrder()).asIntBuffer().also { it.rewind() }

    /**
     * Returns a direct, native-order buffer rewound to position 0 so GL reads from the start.
     */
    private fun convertToBuffer(array: FloatArray): FloatBuffer {
        val buffer = ByteBuffer.allocateDirect(array.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()

        buffer.put(array)

        buffer.rewind()

        return buffer
    }

    /**
     * Same as the FloatArray overload, for the element indices.
     */
    private fun convertToBuffer(array: IntArray): IntBuffer {
        val buffer = ByteBuffer.allocateDirect(array.size * 4).order(ByteOrder.nativeOrder()).asIntBuffer()

        buffer.put(array)

        buffer.rewind()

        return buffer
    }

    /**
     * GLSL bool uniforms are set through glUniform1i, so 1 means true and 0 means false.
     */
    private fun Boolean.toInt() = if (this) 1 else 0

    //endregion
}
