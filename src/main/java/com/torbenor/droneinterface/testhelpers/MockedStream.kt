/*
 * Video stream that does nothing: enabling, disabling and registering listeners have no effect, so
 * no frames are ever delivered.
 */
package com.torbenor.droneinterface.testhelpers

import com.torbenor.droneinterface.iVideoStream

class MockedStream : iVideoStream{

    override suspend fun enable() {}

    override suspend fun disable() {}

    override fun listen(listener: iVideoStream.CameraStreamListener) {
    }

    override fun stopListening(listener: iVideoStream.CameraStreamListener) {
    }
}
