/*
 * Forwards each newly generated media file to Camera.onPictureReceived, the handler init also uses
 * for the new-media key.
 */
package com.torbenor.djidrivers

import dji.sdk.keyvalue.value.camera.GeneratedMediaFileInfo

import kotlinx.coroutines.flow.FlowCollector

internal class PictureReceivedCollector(private val camera: Camera) : FlowCollector<GeneratedMediaFileInfo> {
    override suspend fun emit(value: GeneratedMediaFileInfo) {
        camera.onPictureReceived(value)
    }
}
