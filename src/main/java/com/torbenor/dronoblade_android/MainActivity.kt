/*
 * Activity that keeps the screen on, logs the device's OpenGL ES version, sends telemetry when
 * starting and stopping, and inflates the layout holding the navigation host. While started, it
 * registers a destination listener that sends a telemetry event with each destination's label and
 * id. The listener is stored so onStop can remove it, which pairs each onStart registration with
 * one removal.
 */
package com.torbenor.dronoblade_android

import android.app.ActivityManager
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.i
import com.torbenor.libutils.telemetry.telemetryEvent

class MainActivity : AppCompatActivity() {
    /**
     * Holds the listener added in onStart, so onStop removes that same instance.
     */
    private var navigationListener: NavController.OnDestinationChangedListener? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        
        super.onCreate(savedInstanceState)

        val activityManager: ActivityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val configurationInfo = activityManager.deviceConfigurationInfo

        i(getLogger(this), "OpenGL ES version: ${configurationInfo.glEsVersion}")

        telemetryEvent(this, "Starting app")

        // The layout must be set here because onStart looks up nav_host_fragment in it.
        setContentView(R.layout.activity_main)
    }

    override fun onStart() {
        super.onStart()

        val activity = this

        findNavController(R.id.nav_host_fragment).let{ navController ->
            navController.addOnDestinationChangedListener(NavController.OnDestinationChangedListener{
                _, destination,_ ->
                telemetryEvent(activity, "Navigated to ${destination.displayName}",
                    "label" to destination.label.toString(), "id" to destination.id.toString(),)
            }.also { navigationListener = it })
        }
    }

    override fun onStop() {
        telemetryEvent(this, "Stopping app")
        // Without this removal, each restart would add another listener and every navigation would
        // be reported more than once.
        navigationListener?.let { findNavController(R.id.nav_host_fragment).removeOnDestinationChangedListener(it) }
        super.onStop()
    }
}
