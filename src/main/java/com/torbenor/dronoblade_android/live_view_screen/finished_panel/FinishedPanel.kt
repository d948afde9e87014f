/*
 * Shows the panel at the end of a flight: a column padded by 5 dp that puts one FinishedButton at
 * the bottom, centred across. The altitude and click handler pass straight to the button, and a
 * themed preview supplies altitudes from AltitudeProvider.
 */
package com.torbenor.dronoblade_android.live_view_screen.finished_panel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import com.torbenor.dronoblade_android.theme.DronobladeTheme

@Composable
fun FinishedPanel(
  altitude : Double?,
  onClick : () -> Unit,
  modifier: Modifier = Modifier
  ){

  // The caller's modifier comes first, so the padding sits inside whatever size the caller gives.
  // The bottom arrangement only shows when the column is taller than the button, as with
  // fillMaxSize in the preview.
  Column (
    modifier = modifier
      .padding(5.dp),
    verticalArrangement = Arrangement.Bottom,
    horizontalAlignment = Alignment.CenterHorizontally
    ){

    FinishedButton(altitude, onClick)

  }

}

@Composable
fun FinishedPanel_Preview(@PreviewParameter(AltitudeProvider::class) altitude: Double){

  DronobladeTheme {

    FinishedPanel(altitude, onClick = {}, Modifier.fillMaxSize())

  }
}
