/*
 * Draws a small square card that, for blade inspections only, shows one image when all three of
 * the mission's blade names are set and another when any is still "?". Tapping the card sets a
 * remembered flag that shows a full-width dialog holding EditBladeOrientationPopup for the
 * turbine. The flag is cleared by dismissing the dialog or by the popup's onClose. Name edits and
 * validated selections pass straight through to the caller's callbacks. Two previews render an
 * enabled, named variant and a disabled, half-transparent, unnamed one.
 */
package com.torbenor.dronoblade_android.blade_orientation

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.torbenor.core.database.InspectionKind
import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.MissionQuality
import com.torbenor.core.database.MissionStatus
import com.torbenor.core.database.TurbineEntity
import com.torbenor.core.repository.CameraInfo
import com.torbenor.dronoblade_android.clippedShadow
import com.torbenor.dronoblade_android.R

import java.util.GregorianCalendar

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun BladesOrientationIcon(
    turbine: TurbineEntity?,
    mission: MissionEntity,
    lastSelection: OrientationSelection?,
    inspectionKind: InspectionKind?,
    onEditBladeName: (BladePosition, BladeName) -> Unit,
    onEditBladeOrientation: (OrientationSelection?) -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    transparency: Float = 1.0f,
) {
    // For any other kind, including null, nothing is composed at all.
    if (inspectionKind == InspectionKind.BLADES) {
        // Because this state lives inside the branch, it is dropped whenever the inspection kind
        // stops being BLADES, so the dialog starts closed again afterwards.
        var showingOrientationPopup by remember {
            mutableStateOf(false)
        }

        // "?" marks a blade whose name has not been set yet
        val bladeNameNotSet = listOf(
            mission.leftBladeName, mission.topBladeName, mission.rightBladeName
        ).any { it == "?" }
        val validOrientationImage = painterResource(id = R.drawable.blades_orientation_icon)
        val invalidOrientationImage = painterResource(id = R.drawable.no_blades_orientation_icon)

        // The alpha replaces the base colour's own alpha, so transparency 0.5 with enabled false
        // gives gray at half opacity.
        val backgroundColor = (
            if (enabled) Color.White else Color.Gray
        ).copy(alpha = transparency)

        // The caller's modifier is applied first, then the shadow and a fixed 35 dp square.
        val composedModifier = modifier
            .clippedShadow(
                4.dp,
                shape = MaterialTheme.shapes.medium
            )
            .size(35.dp)


        // With enabled false the card ignores taps, so the dialog cannot open; the card's own
        // elevation is zero, leaving the shadow to the modifier.
        Card(onClick = { showingOrientationPopup = true },
            modifier = composedModifier,
            enabled = enabled,
            backgroundColor = backgroundColor,
            elevation = 0.dp) {
            Image(
                painter = if (bladeNameNotSet) invalidOrientationImage else validOrientationImage,
                contentDescription = "edit icon",
                modifier = Modifier
            )
        }
        // With a null turbine the flag can stay set with nothing shown, and the dialog appears
        // once a turbine is supplied.
        if (showingOrientationPopup) {
            turbine?.let {
                Dialog(
                    onDismissRequest = { showingOrientationPopup = false },
                    properties = DialogProperties(usePlatformDefaultWidth = false)
                ) {
                    // The selection is forwarded unchanged, and the dialog is not closed here;
                    // closing depends on onClose or dismissal.
                    EditBladeOrientationPopup(turbine, lastSelection,
                        onEditBladeName = onEditBladeName,
                        onClose = { showingOrientationPopup = false },
                        onValidate = {selection -> onEditBladeOrientation(selection) })
                }
            }
        }
    }
}

@Composable
@Preview
fun Icon_Preview() {
    val entity = TurbineEntity(0, 0, "WT01", "Farm 1", true, 40.0, 50.0,"A", "B", "C")
    val date = GregorianCalendar(2022, 11, 24).time
    val mission = MissionEntity(3, "user@mail.example", date, "3blades",
        emptyMap(), MissionStatus.ABORTED, "A", "B", "C", CameraInfo.P1_35, MissionQuality.STD_QUALITY, 0)
    // All three names are set here, so the set-names image is shown.
    BladesOrientationIcon(entity, mission, null, InspectionKind.BLADES,
        onEditBladeName = {_,_ ->}, onEditBladeOrientation = {_ ->}, enabled = true,
        transparency = 1.0f)
}

@Composable
@Preview
fun Icon_Preview_Disabled() {
    val entity = TurbineEntity(0, 0, "WT01", "Farm 1", true, 40.0, 50.0,"A", "B", "C")
    val date = GregorianCalendar(2022, 11, 24).time
    // Every name is "?", so this preview shows the unset-names image on a half-transparent gray
    // card.
    val mission = MissionEntity(3, "user@mail.example", date, "3blades",
        emptyMap(), MissionStatus.ABORTED, "?", "?", "?", CameraInfo.P1_35, MissionQuality.STD_QUALITY, 0)
    BladesOrientationIcon(entity, mission, null, InspectionKind.BLADES,
        onEditBladeName = {_,_ ->}, onEditBladeOrientation = {_ ->}, enabled = false,
        transparency = 0.5f)
}
