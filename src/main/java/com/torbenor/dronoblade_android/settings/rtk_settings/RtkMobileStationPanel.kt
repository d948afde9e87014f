/*
 * Renders a picker for mobile RTK stations: a scrollable list of the caller's stations, a button
 * that runs onSearchStations, a label for the connected station when one is given, and ButtonsRtk.
 * The chosen station lives only in local remembered state. The list clears that state when it is
 * empty, and falls back to the first station when nothing is chosen or the choice is no longer
 * listed. Connecting hands the choice to onConnectStation.
 */
package com.torbenor.dronoblade_android.settings.rtk_settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torbenor.droneinterface.StationManager
import com.torbenor.droneinterface.iRtkManager
import com.torbenor.dronoblade_android.settings.ClickableBox

@Composable
fun MobileStationPanel(
    rtkEnabled: Boolean?,
    stations: List<StationManager.Station>?,
    rtkStatus: iRtkManager.RtkStatus?,
    connectedStation: StationManager.Station?,
    onSearchStations: () -> Unit,
    onConnectStation: (StationManager.Station) -> Unit
) {
    // Outside this panel, the selection is seen only when the connect callback passes it to
    // onConnectStation.
    var selectedStation by remember { mutableStateOf<StationManager.Station?>(null) }

    Column(Modifier.fillMaxWidth().padding(6.dp)) {

        // The height is capped at 200dp, so a long station list scrolls inside this box instead of
        // pushing the search and RTK controls down.
        Column( modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 200.dp)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 0.dp, vertical = 4.dp)
            .wrapContentHeight())
        {
            Text("Station(s) Available:", fontSize = 16.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(6.dp))

            if (stations.isNullOrEmpty()) {
                Text("No Station Found",color = Color.LightGray, fontStyle = FontStyle.Italic)
                // Clearing the selection here means the first argument passed to ButtonsRtk is
                // false while no stations are listed.
                selectedStation = null
            }else {
                // The highlight uses the same fallback as the default below. With stations [A, B]
                // and nothing chosen, A is highlighted and becomes the selection. If B was chosen
                // and a new list [A, C] arrives, A takes over.
                stations.forEach { s ->
                    val selected = (selectedStation?.takeIf { it in stations } ?: stations.first()) == s
                    // Default the selection to the first station when none from this list is selected
                    if (selectedStation == null || selectedStation !in stations) selectedStation = stations.first()

                    ClickableBox(
                        text = "ID: ${s.id} | Name: ${s.name}",
                        selected = selected,
                        onClick = { selectedStation = s; }
                    )
                }
            }
        }

        Spacer(Modifier.height(6.dp))

        TextButton(
            onClick = onSearchStations,
            modifier = Modifier.fillMaxWidth(),
            content = searchStationsButtonContent
        )
        Spacer(Modifier.height(6.dp))

        if (connectedStation != null) {
            Text(
                "Station in use ${connectedStation.id} | ${connectedStation.name}",
                color = Color.Gray,
                fontStyle = FontStyle.Italic
            )
        }
        Spacer(Modifier.height(6.dp))

        // This is true only when rtkEnabled is exactly true, so null counts as off, and a station
        // is selected.
        ButtonsRtk(
            rtkEnabled == true && selectedStation != null,
            rtkStatus,
            {
                // Nothing is sent if no station is selected.
                selectedStation?.let { onConnectStation(it) }
            }
        )
    }
}
