/*
 * Builds a ViewModel factory whose initializer creates a CameraViewVM from the creation extras'
 * Application and the drone observable held by droneManager.
 */
package com.torbenor.dronoblade_android.live_view_screen.camera_view

import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.torbenor.dronoblade_android.droneManager
import com.torbenor.ui_widgets.camera_view.CameraViewVM

val cameraViewVMFactory = viewModelFactory {
    initializer {
        // checkNotNull throws IllegalStateException if the extras carry no application.
        CameraViewVM(
            app = checkNotNull(this[APPLICATION_KEY]),
            droneObservable = droneManager.drone,
        )
    }
}
