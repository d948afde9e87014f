/*
 * Keeps four composable lambdas as fields of one object, so each is built once and the same
 * instance is reused. They are an empty body, the body of the skip-waypoint dialog, and two
 * full-screen FlightPanel previews, one paused and one playing.
 */
package com.torbenor.dronoblade_android.live_view_screen.flight_panel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.torbenor.dronoblade_android.R

internal object ComposableSingletonsFlightPanelKt {
  /**
   * Draws nothing, for a slot that needs a composable but has no content to show.
   */
  val emptyContent: @Composable (() -> Unit) = composableLambdaInstance(
      -270494903,
      false,
      @Composable { ->
        }) as @Composable (() -> Unit)

  /**
   * Stacks an illustration, a 12 dp gap and a line warning that skipping sends the drone on to the
   * next waypoint. The image has no content description, so accessibility services pass over it
   * and read only the text.
   */
  val skipWaypointDialogContent: @Composable (() -> Unit) = composableLambdaInstance(
      -1228066300,
      false,
      @Composable { ->
          Column(verticalArrangement =
                  Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                  Image(painterResource(R.drawable.skip_waypoint_canva), contentDescription = null,
                      modifier = Modifier.fillMaxWidth().size(100.dp))
                  Spacer(Modifier.height(12.dp))
                  Text("The drone will move to the next waypoint, use only if the drone is blocked.")
              } }) as @Composable (() -> Unit)

  /**
   * The two previews differ only in state. Pause comes with skipping enabled, while Play comes
   * with it disabled. Every callback in both previews does nothing.
   */
  val pausedFlightPanelPreview: @Composable (() -> Unit) = composableLambdaInstance(
      -559443179,
      false,
      @Composable { ->
          FlightPanel(onStopMission = {  }, isSkipStepEnabled =true, pauseState = Pause, togglePause = {  },
              onSkipStep = {  }, modifier = Modifier.fillMaxSize())}) as @Composable (() -> Unit)

  /**
   * Shows the panel while the flight is running, with the skip button turned off.
   */
  val playingFlightPanelPreview: @Composable (() -> Unit) = composableLambdaInstance(
      -252222757,
      false,
      @Composable { ->
          FlightPanel(onStopMission = {  }, isSkipStepEnabled =false, pauseState = Play, togglePause = {  },
              onSkipStep = {  }, modifier = Modifier.fillMaxSize())}) as @Composable (() -> Unit)
}
