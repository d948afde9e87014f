package com.torbenor.core.image_processing

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.TensorInfo
import android.graphics.Bitmap
import android.graphics.Color
import com.torbenor.droneinterface.iVideoStream
import java.nio.FloatBuffer

/**
 * Runs a segmentation model on camera frames with ONNX Runtime. The model takes the luma of a
 * frame, scaled to its input size [1, 1, height, width] and to 0..1, and gives a per-pixel
 * probability "mask" of that size and a "score".
 */
class ModelONNX(model: ByteArray) {
    private val environment = OrtEnvironment.getEnvironment()
    private val session = environment.createSession(model)
    private val inputShape = (session.inputInfo.values.first().info as TensorInfo).shape
    private val height = inputShape[2].toInt()
    private val width = inputShape[3].toInt()

    /**
     * Both YUV formats start with the full Y plane. Segmented pixels of the mask are green with the
     * frame's luma in red and blue, the others transparent.
     */
    fun segment(frame: iVideoStream.YUVFrame): Segmentation {
        val luma = FloatArray(width * height) { i ->
            val x = (i % width) * frame.width / width
            val y = (i / width) * frame.height / height
            (frame.data[y * frame.width + x].toInt() and 0xFF) / 255f
        }
        OnnxTensor.createTensor(environment, FloatBuffer.wrap(luma), inputShape).use { input ->
            session.run(mapOf(session.inputNames.first() to input)).use { result ->
                val mask = (result.get("mask").get() as OnnxTensor).floatBuffer
                val score = (result.get("score").get() as OnnxTensor).floatBuffer.get(0)
                val pixels = IntArray(width * height) { i ->
                    val level = (luma[i] * 255).toInt()
                    if (mask.get(i) > 0.5f) Color.rgb(level, 255, level) else Color.TRANSPARENT
                }
                return Segmentation(score.toDouble(), Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888))
            }
        }
    }
}
