/*
 * Exposes a StreamRenderer in the view model's scope, fed with the camera stream of whatever drone
 * the observable emits, or null when there is none.
 */
package com.torbenor.ui_widgets.camera_view

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.torbenor.droneinterface.Observable
import com.torbenor.droneinterface.iDrone
import com.torbenor.libutils.d
import com.torbenor.libutils.getLogger

import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

class CameraViewVM(app: Application, droneObservable: Observable<out iDrone>): AndroidViewModel(app) {
    private val stream = droneObservable.flow.map { it?.camera?.stream }
    val renderer = StreamRenderer(stream, viewModelScope)
    override fun onCleared() {
        d(getLogger(), "Clearing VM")
        super.onCleared()
        // runBlocking holds the clearing thread until the renderer's current stream has stopped.
        runBlocking { renderer.stopCurrentStream() }
    }
}
