/*
 * Lists a turbine's inspection missions and lets the user create new ones. MissionsScreen collects
 * the view model's flows into plain values and passes them, with view-model method references as
 * callbacks, to MissionsContent. MissionsContent holds no state of its own, so the two previews
 * can drive it with mock data. It builds a scaffold: the top bar shows turbine breadcrumbs and a
 * turbine-location editor, the add button opens a new-mission dialog, and the body lists missions
 * through MissionsList. MissionItem draws one mission card, and small composables map the quality,
 * camera and status enum values to tinted drawables.
 */
package com.torbenor.dronoblade_android.missions_screen

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.asFlow
import androidx.compose.runtime.collectAsState

import com.torbenor.core.GlobalSettings
import com.torbenor.core.database.InspectionKind
import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.MissionQuality
import com.torbenor.core.database.MissionStatus
import com.torbenor.core.database.TurbineEntity
import com.torbenor.core.repository.CameraInfo
import com.torbenor.dronoblade_android.blade_orientation.BladeName
import com.torbenor.dronoblade_android.blade_orientation.BladePosition
import com.torbenor.dronoblade_android.blade_orientation.OrientationSelection
import com.torbenor.dronoblade_android.missions_screen.edit_turbine_location.EditTurbineLocation
import com.torbenor.dronoblade_android.settings.TopBar
import com.torbenor.dronoblade_android.theme.DronobladeTheme
import com.torbenor.dronoblade_android.theme.rowIconHeight
import com.torbenor.dronoblade_android.theme.rowTitle
import com.torbenor.libtrajectoryparser.TrajectoryCalculator
import com.torbenor.ui_widgets.AppPreviewHorizontal
import com.torbenor.ui_widgets.collectAsState
import com.torbenor.ui_widgets.ui_common.Breadcrumbs
import com.torbenor.ui_widgets.ui_common.DisableableFloatingActionButton

import java.text.SimpleDateFormat
import java.util.Locale

import com.torbenor.dronoblade_android.R

/**
 * Turns view-model state into values and view-model methods into callbacks for MissionsContent.
 * The view model comes from MissionsVM.factory by default, so callers normally supply only the
 * three navigation lambdas.
 */
@Composable
fun MissionsScreen(
    missionsVM: MissionsVM = viewModel(factory = MissionsVM.factory),
    navigateToLoginScreen: () -> Unit,
    navigateUp: () -> Unit,
    navigateToChecklist: (MissionEntity) -> Unit,
) {

    // Starts from an empty list, so the first frame shows the no-missions message until the
    // repository emits.
    val missionsAndSelections by missionsVM.missionsAndSelections.collectAsState(initial = listOf())
    // The turbine is a LiveData turned into a flow. Keying remember on the view model keeps one
    // flow across recompositions; a new flow on every pass would resubscribe and fall back to the
    // null initial value each time.
    val turbineState = remember(missionsVM) { missionsVM.turbine.asFlow() }.collectAsState(initial = null)

    // Parameters are only shown when the extended settings are enabled
    val extendedSettings = missionsVM.extendedSettings
    // Only the ExtendedSettings subtype carries an enabled flag, and the smart cast reads it. Any
    // other settings state hides the parameters.
    val showParameters = extendedSettings is GlobalSettings.ExtendedSettingsState.ExtendedSettings && extendedSettings.enabled

    val inspectionKind = missionsVM.inspectionKind
    // The calculator list is rebuilt only when the inspection kind or parameter visibility
    // changes. For example, enabling extended settings flips showParameters to true and asks the
    // view model again.
    val creatableCalculators  = remember(inspectionKind, showParameters){ missionsVM.getCreatableCalculators(missionsVM.inspectionKind, showParameters) }
    val isNewMissionPopupOpen = missionsVM.isNewMissionPopupOpen.collectAsState()
    // Null until the first blade orientation arrives. It is handed to the new-mission popup as the
    // last selection.
    val bladeOrientationState = missionsVM.liveDataBladeOrientation.collectAsState(initial = null)
    val isEditTurbineLocationPopupOpen = missionsVM.isEditTurbineLocationPopupOpen.collectAsState()
    val preselectedCameraInfo = missionsVM.preselectedCameraInfo.collectAsState()
    val lastMissionQuality  = missionsVM.lastMissionQuality.collectAsState()

    // Every argument is positional, so the order must match the parameter list of MissionsContent.
    // Several neighbours share a function type, such as the two (Boolean) -> Unit popup toggles
    // and the two () -> Unit navigation lambdas, so a swap would still compile but wire the wrong
    // action.
    MissionsContent(
        missionsAndSelections,
        turbineState.value,

        creatableCalculators,
        missionsVM::getCalculatorName,
        missionsVM.inspectionKind,
        isNewMissionPopupOpen.value,
        showParameters,
        preselectedCameraInfo.value,
        lastMissionQuality.value,

        missionsVM::onEditBladeName,

        missionsVM::showNewMissionPopup,
        missionsVM::calculatorGifPath,
        bladeOrientationState.value,
        missionsVM::createMission,
        missionsVM::editBladeOrientation,

        missionsVM::canOpenMission,

        isEditTurbineLocationPopupOpen.value,
        missionsVM::showEditTurbineLocationPopup,

        navigateToLoginScreen,
        navigateUp,
        navigateToChecklist,
    )
}

/**
 * Draws the whole screen from its parameters and reports every user action through callbacks.
 */
@Composable
fun MissionsContent(
    missions : List<MissionsAndSelections>,
    turbine: TurbineEntity?,

    creatableCalculators: List<TrajectoryCalculator>,
    getCalculatorName: (String) -> String,
    inspectionKind: InspectionKind?,
    isNewMissionPopupOpen: Boolean,
    showParameters: Boolean,
    cameraInfo: CameraInfo?,
    lastMissionQuality: MissionQuality?,

    onEditBladeName:  (BladePosition, BladeName) -> Unit,

    showNewMissionPopup: (Boolean) -> Unit,
    calculatorGifPath: (TrajectoryCalculator) -> String,
    lastSelection: OrientationSelection?,
    createMission: (TrajectoryCalculator, Map<String, String>, CameraInfo, MissionQuality, OrientationSelection?) -> Unit,
    onEditBladeOrientation: (OrientationSelection?, Int) -> Unit,

    canOpenMission: (MissionEntity) -> Boolean,

    isEditTurbineLocationPopupOpen: Boolean,
    showEditTurbineLocationPopup: (Boolean) -> Unit,

    navigateToLoginScreen: () -> Unit,
    navigateUp: () -> Unit,
    navigateToNextScreen: (mission: MissionEntity) -> Unit,
) {
    // The add button is disabled while the turbine is null, and the dialog below also checks for a
    // non-null turbine. This lets NewMissionPopup receive a non-null turbine through a smart cast.
    Scaffold(
        topBar = {
            TopBar(
                title = {
                    TurbineBreadcrumbs(turbine)
                },
                actions = {
                    EditTurbineLocation(
                        isDialogOpen = isEditTurbineLocationPopupOpen,
                        showDialog = showEditTurbineLocationPopup,
                    )
                },
                navigateToLoginScreen,
                showSettings = true,
                navigateUp
            )
        },
        floatingActionButton = {
            DisableableFloatingActionButton(
                onClick =  remember(showNewMissionPopup) {{ showNewMissionPopup(true) }},
                disabled = turbine == null
            ) {
                Icon(Icons.Filled.Add, contentDescription = null)
            }
        }
    ) { innerPadding ->
        if (isNewMissionPopupOpen && turbine != null) {
            // Dismissing the dialog calls showNewMissionPopup(false). usePlatformDefaultWidth =
            // false lets the popup use more width than the platform's default dialog allows.
            Dialog(
                onDismissRequest = remember(showNewMissionPopup) {{ showNewMissionPopup(false) }},
                properties = DialogProperties(usePlatformDefaultWidth = false)
            ) {
                // The create callback calls createMission and then closes the popup, so submitting
                // a mission also dismisses the dialog. Both lambdas are remembered against the
                // callbacks they capture, so the popup gets the same instances across
                // recompositions.
                NewMissionPopup(
                    creatableCalculators,
                    inspectionKind,
                    calculatorGifPath,
                    lastSelection,
                    showParameters,
                    turbine,
                    cameraInfo,
                    lastMissionQuality,
                    onEditBladeName,
                    remember(showNewMissionPopup) {{ showNewMissionPopup(false) }},
                    remember(createMission, showNewMissionPopup) { { calculator, parameters, cameraInfo, missionQuality, selection -> createMission(calculator, parameters, cameraInfo, missionQuality, selection); showNewMissionPopup(false) }},
                )
            }
        }

        Column(
            modifier = Modifier.padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Message shown when there are no missions
            if (missions.isEmpty()) {
                // The message is drawn above the list rather than instead of it; MissionsList
                // still composes, just with no items.
                MessageNoMissions()
            }
            MissionsList(
                missions,
                getCalculatorName,
                canOpenMission,
                navigateToNextScreen,

                turbine,
                inspectionKind,
                onEditBladeName,
                onEditBladeOrientation,
            )
        }
    }
}

@Composable
fun MessageNoMissions() {
    // The leading and trailing newlines add blank space above and below the centred hint.
    Text(
        modifier = Modifier.fillMaxWidth(),
        text = "\nYou have no inspection mission.\n\nClick on the plus button at the bottom right \nof the screen to create your first mission.\n",
        color = Color.Gray,
        fontStyle = FontStyle.Italic,
        textAlign = TextAlign.Center,
    )
}

@Composable
fun MissionsList(
    missions : List<MissionsAndSelections>,
    getCalculatorName: (String) -> String,

    canOpenMission: (MissionEntity) -> Boolean,


    navigateToNextScreen: (mission: MissionEntity) -> Unit,

    turbine: TurbineEntity?,
    inspectionKind: InspectionKind?,

    onEditBladeName:  (BladePosition, BladeName) -> Unit,
    onEditBladeOrientation: (OrientationSelection?, positionIndex: Int) -> Unit,
) {
    // Each row receives the full list and its index, not a single element, and missionsListItem
    // decides how to draw it.
    LazyColumn {

        // Keying by mission uid keeps each row's state tied to its mission rather than its
        // position. The uids must be unique within the list, because LazyColumn rejects duplicate
        // keys.
        items(
            count = missions.size,
            key = { i -> missions[i].mission.uid },
        ) { i ->
            missionsListItem(
                missions,
                i,

                getCalculatorName,


                turbine,
                inspectionKind,

                onEditBladeName,
                onEditBladeOrientation,

                canOpenMission,
                navigateToNextScreen
            )
        }
    }
}



/**
 * Draws one mission as a card row: calculator name, creation date, an optional quality icon,
 * camera icon, status icon and a chevron.
 */
@Composable
fun MissionItem(
    mission: MissionEntity,
    calculatorName: String,
    isClickable: Boolean,
    inspectionKind: InspectionKind?,
    navigateToNextScreen: (mission: MissionEntity) -> Unit,
) {
    val status = mission.status
    val mod = Modifier
        .fillMaxWidth()
        .padding(horizontal = 10.dp, vertical = 5.dp)
    // Without isClickable the plain modifier is used, so the card ignores taps. The click lambda
    // is remembered per mission and callback.
    val modifier = if (isClickable) mod.clickable(
        onClick = remember(mission, navigateToNextScreen) {{ navigateToNextScreen(mission) }}
    ) else mod
    Card(modifier, elevation = 2.dp) {
        Row(Modifier.padding(5.dp), verticalAlignment = Alignment.CenterVertically) {
            // Every column except the chevron has weight 1, so they share the row width equally. A
            // BLADES mission has five weighted columns of a fifth each; any other kind drops the
            // quality icon and leaves four columns of a quarter each.
            Text(calculatorName, Modifier.weight(1f), style = rowTitle)

            Text(
                modifier = Modifier.weight(1f),
                text = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(mission.createdAt)
            )
            if (inspectionKind == InspectionKind.BLADES) {
                MissionMissionQualityImage(mission.missionQuality, Modifier.weight(1f))
            }
            MissionCameraModelImage(mission.cameraInfo, Modifier.weight(1f))
            StatusImage(status, Modifier
                .height(rowIconHeight)
                .weight(1f) )

            // The chevron has no weight, so it keeps its own width and the weighted columns split
            // what remains.
            Image(
                painter = painterResource(id = R.drawable.chevron_right),
                contentDescription = null,
                Modifier.height(10.dp),
            )
        }
    }
}

/**
 * The when is used as an expression over an enum with no else branch. Adding a MissionQuality
 * value therefore fails to compile until it gets a drawable here.
 */
@Composable
fun MissionMissionQualityImage(missionQuality: MissionQuality, modifier: Modifier = Modifier) {
    val resource = when (missionQuality) {
        MissionQuality.FAR_AWAY -> R.drawable.low_quality
        MissionQuality.STD_QUALITY -> R.drawable.std_quality
        MissionQuality.HIGH_QUALITY -> R.drawable.high_quality
        MissionQuality.CUSTOM -> R.drawable.ovni
    }
    // The black tint ignores the theme, unlike the status icon, which uses the secondary colour.
    Image(
        painterResource(resource),
        contentDescription = "missionQuality",
        modifier = modifier,
        colorFilter = ColorFilter.tint(Color.Black)
    )
}

/**
 * Exhaustive over CameraInfo in the same way, so a new camera value needs its own drawable before
 * this compiles.
 */
@Composable
fun MissionCameraModelImage(cameraInfo: CameraInfo, modifier: Modifier = Modifier) {
    val resource = when (cameraInfo) {
        CameraInfo.P1_35 -> R.drawable.zenmuse35
        CameraInfo.P1_50 -> R.drawable.zenmuse50
        CameraInfo.ONBOARD -> R.drawable.onboard
        CameraInfo.H30T -> R.drawable.h30t
    }
    Image(
        painterResource(resource),
        contentDescription = "CameraModel",
        modifier = modifier,
        colorFilter = ColorFilter.tint(Color.Black)
    )
}

/**
 * Picks an icon for each status except NOT_STARTED, which shows nothing.
 */
@Composable
fun StatusImage(status: MissionStatus, modifier: Modifier = Modifier) {
    val resource = when (status) {
        MissionStatus.NOT_STARTED -> null
        MissionStatus.STARTED -> R.drawable.sharp_hourglass_top
        MissionStatus.ABORTED -> R.drawable.circle_xmark
        MissionStatus.FINISHED -> R.drawable.circle_check
    }
    if (resource != null) {
        // Tinted with the theme's secondary colour, so the icon changes with the theme.
        Image(
            painter = painterResource(resource),
            contentDescription = "status",
            modifier = modifier,
            colorFilter = ColorFilter.tint(MaterialTheme.colors.secondary)
        )
    } else {
        // For NOT_STARTED, a transparent Divider takes the same modifier. The weighted slot stays
        // filled and the columns stay aligned with rows that do show an icon.
        Divider(
            modifier,
            color = Color.Transparent,
        )
    }


}


/**
 * Previews the list with mock missions and both popups closed. The callbacks do nothing, and the
 * create callback only logs the calculator class and its options;
 * ScreenMock::isBladeOrientationValid stands in for canOpenMission.
 */
@AppPreviewHorizontal
@Composable
fun MissionsScreen_Preview(){
    DronobladeTheme {
        Surface {
            MissionsContent(
                ScreenMock.missionsAndSelections,
                ScreenMock.inspectedTurbine,

                ScreenMock.creatableCalculators,
                { name -> name },
                InspectionKind.BLADES,
                false,
                false,
                CameraInfo.H30T,
                MissionQuality.HIGH_QUALITY,

                ScreenMock::editBladeName,

                {},
                { _ -> "" },
                ScreenMock.bladesOrientations,
                {calc, options, a, b, c -> Log.d("Mission navigation", "New mission navigation to ${calc.javaClass}\nwith options: $options") },
                {_, _ -> },

                ScreenMock::isBladeOrientationValid,

                false,
                {},

                {},
                {},
                {},

            )
        }
    }
}

/**
 * Shows farm name, then turbine name, as breadcrumbs. A null turbine or a null name gives an empty
 * crumb, so there are always two entries.
 */
@Composable
fun TurbineBreadcrumbs(turbine: TurbineEntity?){
    Breadcrumbs(*arrayOf(
        turbine?.farmName?: "",
        turbine?.name?: ""
    ))
}

/**
 * Passes the same mock data and flags as the preview above, with popups closed and parameters
 * hidden.
 */
@AppPreviewHorizontal
@Composable
fun MissionsScreenDisabled_Preview(){
    DronobladeTheme {
        Surface {
            MissionsContent(
                ScreenMock.missionsAndSelections,
                ScreenMock.inspectedTurbine,

                ScreenMock.creatableCalculators,
                { name -> name },
                InspectionKind.BLADES,
                false,
                false,
                CameraInfo.H30T,
                MissionQuality.HIGH_QUALITY,

                ScreenMock::editBladeName,


                {},
                { _ -> "" },
                ScreenMock.bladesOrientations,
                {calc, options, a, b, c -> Log.d("Mission navigation", "New mission navigation to ${calc.javaClass}\nwith options: $options") },
                {_, _ -> },

                ScreenMock::isBladeOrientationValid,

                false,
                {},

                {},
                {},
                {},
            )
        }
    }
}
