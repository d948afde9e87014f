/*
 * Compose popup for creating a mission, plus small shared pieces (card, titles, notification,
 * checkbox, blade buttons) used by other popups. Its state lives in remembered values keyed on
 * inputs, so a new calculator list resets the selection and a new calculator drops edited
 * parameters. One error message, derived from that state, is shown under the form and disables
 * Create. That is why the Create handler can assert calculator and camera non-null. The
 * orientation chooser and its unknown checkbox are shown and used only for BLADES inspections.
 */
package com.torbenor.dronoblade_android.missions_screen

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Checkbox
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import com.torbenor.core.database.InspectionKind
import com.torbenor.core.database.MissionQuality
import com.torbenor.core.database.TurbineEntity
import com.torbenor.core.repository.CameraInfo
import com.torbenor.dronoblade_android.blade_orientation.BladeName
import com.torbenor.dronoblade_android.blade_orientation.BladeOrientationChooser
import com.torbenor.dronoblade_android.blade_orientation.BladePosition
import com.torbenor.dronoblade_android.blade_orientation.OrientationSelection
import com.torbenor.dronoblade_android.blade_orientation.PendingSelection
import com.torbenor.dronoblade_android.theme.DronobladeTheme
import com.torbenor.dronoblade_android.theme.dialogShape
import com.torbenor.dronoblade_android.theme.rowTitle
import com.torbenor.dronoblade_android.theme.warningColorDark
import com.torbenor.libtrajectoryparser.TrajectoryCalculator
import com.torbenor.ui_widgets.AppPreviewHorizontal
import com.torbenor.ui_widgets.ui_common.PromptField

/**
 * Popup to create a mission: calculator with its illustration, parameters (extended settings
 * only), camera, quality and, for blade inspections, the blade orientation. Only the parameters
 * the user changed are handed to onCreate; the view model adds the calculator's defaults.
 */
@Composable
fun NewMissionPopup(
    creatableCalculators: List<TrajectoryCalculator>,
    inspectionKind: InspectionKind?,
    calculatorGifPath: (TrajectoryCalculator) -> String,
    lastSelection: OrientationSelection?,
    showParameters: Boolean,
    turbine: TurbineEntity,
    cameraInfo: CameraInfo?,
    lastMissionQuality: MissionQuality?,
    onEditBladeName: (BladePosition, BladeName) -> Unit,
    onClose: () -> Unit,
    onCreate: (TrajectoryCalculator, Map<String, String>, CameraInfo, MissionQuality, OrientationSelection?) -> Unit,
) {
    // Keyed on the list, so a new list resets the choice to the first calculator.
    var selectedIndex by remember(creatableCalculators) { mutableIntStateOf(0) }
    // Null when the list is empty, which the first error case reports.
    val calculator = creatableCalculators.getOrNull(selectedIndex)
    // Holds only the values the user typed, and is cleared whenever the calculator changes.
    var parameters by remember(calculator) { mutableStateOf(mapOf<String, String>()) }
    // The user's choices win over the remembered camera and quality, which may arrive later.
    var chosenCamera by remember { mutableStateOf<CameraInfo?>(null) }
    // The camera stays null until the user picks one or a remembered camera arrives.
    val camera = chosenCamera ?: cameraInfo
    var chosenQuality by remember { mutableStateOf<MissionQuality?>(null) }
    // Falls back to STD_QUALITY, so a quality is always selected.
    val quality = chosenQuality ?: lastMissionQuality ?: MissionQuality.STD_QUALITY
    val bladeNames = OrientationSelection.getBladeNames(turbine)
    // Rebuilt when lastSelection or the turbine changes, which drops any pick made in between.
    var pendingSelection by remember(lastSelection, turbine) {
        mutableStateOf(PendingSelection.convertToPendingSelection(lastSelection, bladeNames))
    }
    // Not keyed, so it lasts as long as the popup and starts false, like the checkbox in
    // UnknownSelectionInfo.
    var unknownOrientation by remember { mutableStateOf(false) }
    val isBlades = inspectionKind == InspectionKind.BLADES
    // The order decides which message shows: with neither a calculator nor a camera, only the
    // calculator message appears.
    val errorMessage = when {
        calculator == null -> "No trajectory available for this inspection"
        camera == null -> "Please choose the camera"
        // Only blade inspections need an orientation; isReady is given the unknown flag so a
        // checked box can satisfy it.
        isBlades && !pendingSelection.isReady(unknownOrientation) -> "Missing information, please choose the Blades orientation"
        else -> null
    }

    PopupCard(PaddingValues(horizontal = 30.dp, vertical = 5.dp)) {
        SectionTitle("New mission")
        Row(verticalAlignment = Alignment.Top) {
            if (isBlades) {
                // Both choosers share selectedIndex, and the 2:1 weights split the row between
                // chooser and illustration.
                CalculatorChooserBlades(creatableCalculators, selectedIndex, { selectedIndex = it }, Modifier.weight(2f))
            } else {
                CalculatorChooser(creatableCalculators, selectedIndex, { selectedIndex = it }, Modifier.weight(2f))
            }
            // A null calculator gives a null path, which the illustration turns into an empty box.
            CalculatorIllustration(calculator?.let(calculatorGifPath), Modifier.weight(1f).padding(8.dp))
        }
        if (showParameters && calculator != null) {
            SectionTitle("Parameters")
            // Each field shows the typed value or else the default. Typing stores the entry even
            // when it equals the default, so it is then sent to onCreate.
            calculator.defaultParameters.forEach { (name, default) ->
                PromptField(
                    value = parameters[name] ?: default,
                    label = name,
                    singleLine = true,
                    onValueChange = { parameters = parameters + (name to it) }
                )
            }
        }
        SectionTitle("Camera")
        // Selection is by ordinal, so the items must stay in values() order; a null camera selects
        // nothing.
        SegmentedControl(
            items = CameraInfo.values().map { it.name },
            disabledItems = CameraInfo.values().map { false },
            selectedIndex = camera?.ordinal,
            onItemSelection = { chosenCamera = CameraInfo.values()[it] }
        )
        SectionTitle("Quality")
        SegmentedControl(
            items = MissionQuality.values().map { it.name },
            disabledItems = MissionQuality.values().map { false },
            selectedIndex = quality.ordinal,
            onItemSelection = { chosenQuality = MissionQuality.values()[it] }
        )
        if (isBlades) {
            SectionTitle("Blade Orientation")
            // The trailing lambda receives each new pending selection from the chooser.
            BladeOrientationChooser(bladeNames, unknownOrientation, lastSelection, onEditBladeName) { pendingSelection = it }
            // The checkbox keeps its own checked state, and this callback mirrors it into
            // unknownOrientation.
            UnknownSelectionInfo { unknownOrientation = it }
        }
        SectionNotification(errorMessage, Modifier.padding(horizontal = 0.dp, vertical = 8.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            TextButton(onClick = onClose, content = popupCancelButtonLabel)
            // The selection is null for other kinds or an unknown orientation; otherwise it is
            // converted from the pending one.
            Button(
                onClick = {
                    val selection = if (!isBlades || unknownOrientation) null
                        else PendingSelection.convertToOrientationSelection(pendingSelection)
                    onCreate(calculator!!, parameters, camera!!, quality, selection)
                },
                enabled = errorMessage == null,
                content = createButtonLabel
            )
        }
    }
}

/** First frame of the calculator's illustration from the app's assets; nothing if it has none. */
@Composable
private fun CalculatorIllustration(path: String?, modifier: Modifier) {
    // Read here because LocalContext can only be read while composing, not inside remember's
    // block.
    val assets = LocalContext.current.assets
    // Decoded once per path and kept across recompositions.
    val bitmap = remember(path) {
        // A null path (the !! throws), a missing asset or a read error all end as null, and so as
        // an empty box; decodeStream can also return null for undecodable data.
        runCatching {
            // AssetManager takes paths relative to the assets folder, so the asset URL prefix is
            // stripped.
            assets.open(path!!.removePrefix("file:///android_asset/")).use { BitmapFactory.decodeStream(it) }
        }.getOrNull()
    }
    if (bitmap != null) {
        Image(bitmap.asImageBitmap(), contentDescription = "Calculator illustration", modifier = modifier)
    } else {
        Box(modifier)
    }
}

@Composable
fun PopupCard(padding: PaddingValues, content: @Composable ColumnScope.() -> Unit) {
    // The card takes 90% of the available width.
    Card(Modifier.fillMaxWidth(0.9f), shape = dialogShape, elevation = 10.dp) {
        // Scrolls, so forms taller than the screen stay reachable.
        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                .padding(padding),
            content = content
        )
    }
}

@Composable
fun SectionTitle(title: String) {
    Text(title, Modifier.padding(top = 12.dp, bottom = 4.dp), style = rowTitle)
}

/** Reserves its height whether or not there is a message, so the buttons do not move. */
@Composable
fun SectionNotification(message: String?, modifier: Modifier = Modifier) {
    Box(modifier.fillMaxWidth().height(20.dp)) {
        if (message != null) Text(message, color = warningColorDark, fontStyle = FontStyle.Italic)
    }
}

@Composable
fun UnknownSelectionInfo(onUnknownChanged: (Boolean) -> Unit) {
    // Starts unchecked each time it enters composition, matching the caller's own false start.
    var checked by remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The local state is updated before the caller is told.
        Checkbox(checked = checked, onCheckedChange = { checked = it; onUnknownChanged(it) })
        Text("Unknown orientation")
    }
}

/**
 * Cancel and validate row for blade popups; validate stays disabled until isReady.
 */
@Composable
fun ButtonsForBlades(onClose: () -> Unit, isReady: Boolean, validateText: String, onValidate: () -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        TextButton(onClick = onClose, content = bladesCancelButtonLabel)
        Button(onClick = onValidate, enabled = isReady) { Text(validateText) }
    }
}

@AppPreviewHorizontal
@Composable
fun NewMissionScreen_Preview() {
    // Preview in the horizontal app layout, rendered through the app theme.
    DronobladeTheme(false, bladesNewMissionPopupPreview)
}
