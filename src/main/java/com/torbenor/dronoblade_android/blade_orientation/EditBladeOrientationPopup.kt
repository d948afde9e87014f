/*
 * Shows a popup where the user picks which blade sits at each orientation of a turbine, or marks
 * the orientation as unknown. The chooser reports each pending choice through a callback, and that
 * choice is kept in remembered state. The pending choice and the unknown flag together give a
 * readiness flag, which drives the error notice and is passed to the button row. On Edit, the
 * pending choice is turned into an OrientationSelection, or null when unknown is ticked, and
 * handed to onValidate before the popup closes. A preview shows the popup inside the app theme.
 */
package com.torbenor.dronoblade_android.blade_orientation

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torbenor.core.database.TurbineEntity
import com.torbenor.dronoblade_android.missions_screen.ButtonsForBlades
import com.torbenor.dronoblade_android.missions_screen.PopupCard
import com.torbenor.dronoblade_android.missions_screen.SectionNotification
import com.torbenor.dronoblade_android.missions_screen.SectionTitle
import com.torbenor.dronoblade_android.missions_screen.UnknownSelectionInfo
import com.torbenor.dronoblade_android.theme.DronobladeTheme
import com.torbenor.ui_widgets.AppPreviewHorizontal

@Composable
fun EditBladeOrientationPopup(turbine: TurbineEntity, lastSelection : OrientationSelection?, onEditBladeName: (BladePosition, BladeName)->Unit, onClose: () -> Unit, onValidate: (OrientationSelection?)->Unit) {
    // val, var and update selection state
    var pendingSelection by remember(lastSelection, turbine) {
        // Keyed on lastSelection and turbine, so a new previous selection or a new turbine resets
        // the pending choice, while other recompositions keep the user's edits.
        mutableStateOf(PendingSelection.convertToPendingSelection(lastSelection, OrientationSelection.getBladeNames(turbine)))
    }
    // val, var for unknownOrientation checkbox
    var unknownOrientation by remember { mutableStateOf(false) }
    // pendingSelection is ready or user has specified that orientation is unknown
    val isReady = PendingSelection(pendingSelection.mapping).isReady(unknownOrientation)
    // error message
    val errorMessage = remember(isReady) {
        // Recomputed only when readiness flips, and null is passed to the notification once ready.
        if (isReady) {null} else {"Missing information, please choose the Blades orientation"}
    }
    PopupCard(PaddingValues(horizontal = 30.dp, vertical = 5.dp)) {
        SectionTitle("Edit Blade Orientation")
        BladeOrientationChooser(
            OrientationSelection.getBladeNames(turbine),
            unknownOrientation,
            lastSelection,
            onEditBladeName,
            { pendingSelection = it }
        )
        // This flag is remembered without keys, so it keeps its value across turbine changes while
        // the popup stays composed.
        UnknownSelectionInfo { unknownOrientation = it }
        SectionNotification(errorMessage, Modifier.padding(horizontal = 0.dp, vertical = 8.dp))
        ButtonsForBlades(onClose, isReady, "Edit", {
            // Ticking unknown discards any pending mapping, and onValidate receives its result
            // before onClose dismisses the popup.
            onValidate(if(unknownOrientation) null else PendingSelection.convertToOrientationSelection(pendingSelection))
            onClose()
        })
    }
}

@AppPreviewHorizontal
@Composable
fun NewEditMissionScreen_Preview() {
    DronobladeTheme(false, ComposableSingletonsEditBladeOrientationPopup.lambda)
}
