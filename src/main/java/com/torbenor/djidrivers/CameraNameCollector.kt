/*
 * Stores each camera type's enum name in Camera.name, or the text "null" while no type is known.
 */
package com.torbenor.djidrivers

import dji.sdk.keyvalue.value.camera.CameraType

import kotlinx.coroutines.flow.FlowCollector

internal class CameraNameCollector(private val camera: Camera) : FlowCollector<CameraType?> {
    override suspend fun emit(value: CameraType?) {
        camera.name = value?.name ?: "null"
    }
}
