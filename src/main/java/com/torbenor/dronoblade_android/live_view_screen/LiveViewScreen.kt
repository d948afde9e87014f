/*
 * Builds the live drone view: the outer composable turns each view-model stream into a plain
 * value, and a stateless inner composable arranges those values into a top bar, a bottom bar, a
 * left panel, a right panel chosen by the inspection stage, and a central camera view with
 * overlays. Data flows one way, from the view model through `_LiveViewScreen` into child widgets.
 * User actions flow back only as callbacks, mostly method references on the view model. The
 * preview calls the same inner composable with fixed sample values, so its argument order must
 * stay in step with the parameter list.
 */
package com.torbenor.dronoblade_android.live_view_screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Snackbar
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.asFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.torbenor.core.CameraCalibrationState
import com.torbenor.core.PositionInSky
import com.torbenor.core.database.InspectionKind
import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.MissionQuality
import com.torbenor.core.database.MissionStatus
import com.torbenor.core.database.TurbineEntity
import com.torbenor.core.distance_filter.CachedDistance
import com.torbenor.core.distance_filter.CachedDistances
import com.torbenor.core.distance_filter.Distances
import com.torbenor.core.image_processing.Segmentation
import com.torbenor.core.repository.CameraInfo
import com.torbenor.core.repository.PhotoCount
import com.torbenor.core.repository.PhotoCountNormal
import com.torbenor.droneinterface.CameraMode
import com.torbenor.droneinterface.DeviceStatus
import com.torbenor.droneinterface.SensorDistances
import com.torbenor.droneinterface.iRtkManager
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.blade_orientation.BladeName
import com.torbenor.dronoblade_android.blade_orientation.BladePosition
import com.torbenor.dronoblade_android.blade_orientation.OrientationSelection
import com.torbenor.dronoblade_android.live_view_screen.bottom_bar.BottomBar
import com.torbenor.dronoblade_android.live_view_screen.camera_view.cameraViewVMFactory
import com.torbenor.dronoblade_android.live_view_screen.direction_indicator.DirectionIndicatorVM
import com.torbenor.dronoblade_android.live_view_screen.finished_panel.FinishedPanel
import com.torbenor.dronoblade_android.live_view_screen.flight_panel.FlightPanel
import com.torbenor.dronoblade_android.live_view_screen.flight_panel.Pause
import com.torbenor.dronoblade_android.live_view_screen.flight_panel.PauseState
import com.torbenor.dronoblade_android.live_view_screen.flight_panel.Play
import com.torbenor.dronoblade_android.live_view_screen.sun_locator.SunCompassButton
import com.torbenor.dronoblade_android.live_view_screen.top_bar.TopBar
import com.torbenor.libphysics.VectorInENU
import com.torbenor.libphysics.rad2deg
import com.torbenor.libtrajectoryparser.Keypoint
import com.torbenor.ui_widgets.AppPreviewHorizontal
import com.torbenor.ui_widgets.collectAsState
import com.torbenor.ui_widgets.camera_view.CameraView
import com.torbenor.ui_widgets.camera_view.CameraViewVM
import com.torbenor.ui_widgets.ui_common.ClickableBox
import com.torbenor.ui_widgets.ui_common.ErrorPopup
import com.torbenor.ui_widgets.ui_common.HorizontalRuler
import com.torbenor.ui_widgets.ui_common.VerticalRuler

import java.util.GregorianCalendar

import kotlin.math.sqrt
import kotlin.time.Duration

/**
 * Entry point that wires `LiveViewVM` to the stateless screen. Every flow is collected here, so
 * recomposition follows any emission, and `_LiveViewScreen` itself subscribes to nothing.
 */
@Composable
fun LiveViewScreen(vm: LiveViewVM, navigateToLoginScreen: () -> Unit, navigateToMissionsScreen: () -> Unit) {
    // The direction indicator has its own view model, obtained through its factory;
    // `targetDirection` comes from it rather than from `vm`.
    val dirVM: DirectionIndicatorVM = viewModel(factory = DirectionIndicatorVM.factory)
    // `remember(vm)` keeps the LiveData-to-Flow conversion across recompositions and rebuilds it
    // only when `vm` changes. The list starts empty until the first emission.
    val keypointEntities = remember(vm) { vm.keypoints.asFlow() }.collectAsState(listOf())
    // Before the first emission the screen sees no error and a disconnected drone, so the popup
    // stays hidden and the top bar shows the disconnected state.
    val error by vm.errorFlow.collectAsState(initial = null)
    val status by vm.droneStatus.collectAsState(initial = DeviceStatus.DISCONNECTED)
    // Camera attitude may be null. Yaw, pitch and altitude are then passed as null, and the rulers
    // and bottom bar get no value.
    val cameraAttitude by vm.cameraAttitude.collectAsState()
    // Most arguments are positional, so their order must match `_LiveViewScreen` exactly.
    // Inserting a parameter there means updating this call and the preview in the same order.
    _LiveViewScreen(
        status,
        vm.signalQuality.collectAsState().value,
        vm.satelliteNumber.collectAsState().value,
        vm.droneBattery.collectAsState().value,
        vm.remoteBattery.collectAsState().value,
        vm.cameraMode.collectAsState().value,
        vm.isObstacleEnabled.collectAsState().value,
        vm.isVirtualSticksEnabled.collectAsState().value,
        vm.rtkStatus.collectAsState().value,
        vm::quickRtkConnect,
        borderColor = vm.borderColor.collectAsState(initial = null).value,
        dirVM.targetDirection.collectAsState(initial = null).value,
        vm.isTakingPicture.collectAsState().value,
        vm.distanceProgress.collectAsState(null).value,
        vm.pictureCount.collectAsState(initial = PhotoCountNormal(0)).value,
        vm.distances.collectAsState(initial = Distances.none).value,
        vm.distancesObservable.collectAsState(initial = SensorDistances.none).value,
        vm.cachedDistances.collectAsState(initial = CachedDistances.none).value,
        vm.stage, vm.flightTime.collectAsState().value, vm.requiredKeypoints,
        keypoints = keypointEntities.value.map { x -> x.toKeypoint() },
        vm.sunPosition.collectAsState().value,
        vm.showSunCompass.collectAsState(initial = true).value,
        vm::onToggleSunCompass, vm.highlightedKeypoint, {
            // The mission is aborted before navigating away, so the abort call is made while this
            // screen is still active.
            vm.abortMission()
            navigateToMissionsScreen.invoke()
        }, vm::togglePlayPause,
        vm::skipCurrentStep,
        vm.isSkipStepEnabled.collectAsState(false).value,
        vm.pauseState.collectAsState(Pause).value, vm.notification, vm.cameraCalibrationState.collectAsState().value,
        vm.focusDistance.collectAsState().value, vm.flightDistance.collectAsState().value,
        vm::setFocus, vm::storeKeypoint, vm::deleteKeypoint, vm::startMission, cameraAttitude?.yaw,
        vm.gimbalRelativeYaw.collectAsState().value,
        cameraAttitude?.pitch,
        vm::resetPitch, vm::resetGimbalYaw,
        cameraAttitude?.altitude, vm.droneSpeed.collectAsState().value, vm.windSpeed.collectAsState().value,
        vm::setObstacleAvoidanceEnable, error, vm.segmentationFlow.collectAsState(null).value, vm.showMask.collectAsState(false).value,
        navigateToLoginScreen, navigateToMissionsScreen, vm.turbine.collectAsState().value, vm.mission.collectAsState().value,
        vm.lastOrientation.collectAsState().value, vm.inspectionKind.collectAsState().value,
        vm::onEditBladeName, vm::onEditBladeOrientation
    )
}


/**
 * Stateless layout of the whole screen. It takes only values and callbacks, which lets the preview
 * render it without a view model or drone.
 */
@Composable
fun _LiveViewScreen(status: DeviceStatus?, signalQuality: Double?, satelliteNumber: Int?, droneBattery: Double?,
                                  remoteBattery: Double?, cameraMode: CameraMode?, isObstacleEnabled: Boolean?, isVirtualSticksEnabled: Boolean?,
                          rtkStatus: iRtkManager.RtkStatus?, quickRtkConnect: (Boolean) -> Unit,
                          borderColor: Color?, targetDirection: DirectionIndicatorVM.DirectionRepresentation?, isTakingPicture: Boolean?,
                          distanceProgress: DistanceProgress?,
                          pictureCount: PhotoCount, distances: Distances?, sensorDistance: SensorDistances?,
                          cachedDistance: CachedDistances,
                          stage: InspectionStage,
                          flightTime: Duration?, requiredKeypoints: List<String>, keypoints: List<Keypoint>, sunPosition: PositionInSky?,
                          showSunCompass: Boolean, onToggleSunCompass: (Boolean) -> Unit, highlightedKeypoint: Int?, onStopMission: () -> Unit,
                          togglePause: () -> Unit, onSkipStep: () -> Unit, isSkipStepEnabled: Boolean, pauseState: PauseState,
                          notification: String?,
                          cameraCalibrationState: CameraCalibrationState?,
                          focusDistance: Double?, flightDistance: Double?, setFocus: (Pair<Double, Double>) -> Unit,
                          storeKp: (String) -> Unit, deleteKp: (String) -> Unit, startMission: () -> Unit,
                          yaw: Double?, gimbalRelativeYaw: Double?, pitch: Double?, onPitchDoubleTap: () -> Unit,
                          onGimbalYawDoubleTap: () -> Unit,
                          altitude: Double?,
                          droneSpeed: VectorInENU?, windSpeed: Double?,
                          setObstacleAvoidanceEnable: (Boolean) -> Unit,
                          error: Throwable?,
                          segmentation: Segmentation?,
                          showMask: Boolean,
                          navigateToLoginScreen: () -> Unit,
                          navigateToMissionsScreen: () -> Unit,
                          turbine: TurbineEntity?, mission: MissionEntity?,
                          lastOrientation: OrientationSelection?,
                          inspectionKind: InspectionKind?,
                          onEditBladeName: (BladePosition, BladeName) -> Unit,
                          onEditBladeOrientation: (OrientationSelection?) -> Unit
) {

    // This is local UI state that records whether the user closed the popup for the current error;
    // it is not stored in the view model.
    var wasErrorDismissed by remember { mutableStateOf(false) }
    val focusImage = painterResource(R.drawable.baseline_filter_center_focus)
    // The popup is shown only while an error exists and has not been dismissed; dismissing it sets
    // the flag, and recomposition removes the popup.
    if (error != null && !wasErrorDismissed) {
        ErrorPopup(error) {
            wasErrorDismissed = true
        }
    }
    // Keyed on `error`, this effect clears the dismissed flag whenever a different error object
    // arrives. A new error therefore shows again even if the previous one was dismissed, while the
    // same error stays hidden.
    LaunchedEffect(error) { wasErrorDismissed = false }
    // Slot-based layout in which the trailing lambda is the central camera area. The left panel's
    // boolean is true in every case except an inspection that is playing. For example, Calibration
    // gives true, Inspection with Pause gives true, and Inspection with Play gives false.
    LiveViewLayout(
        TopBar = {
            Column(verticalArrangement = Arrangement.Bottom, horizontalAlignment = Alignment.Start,
                modifier = Modifier.background(Color.Black)) {
                // The top bar receives connection, battery, RTK and obstacle state, plus the
                // callbacks for RTK connect, obstacle toggling and logout navigation.
                TopBar(status, isVirtualSticksEnabled, signalQuality, satelliteNumber, droneBattery, remoteBattery,
                    cameraMode, rtkStatus, quickRtkConnect, isObstacleEnabled, setObstacleAvoidanceEnable, navigateToLoginScreen)
                // The progress bar sits directly under the top bar in the same black column and
                // receives `distanceProgress`, which may be null.
                ProgressBar(progress = distanceProgress)
            }
        },
        BottomBar = {
            BottomBar(altitude, droneSpeed, windSpeed, pictureCount, distances, sensorDistance, focusDistance, flightDistance, flightTime, cameraCalibrationState)
        },
        LeftPanel = {
            LeftPanel(targetDirection, isTakingPicture, turbine, mission, lastOrientation, inspectionKind,
                stage != InspectionStage.Inspection || pauseState != Play, onEditBladeName, onEditBladeOrientation,
                modifier = Modifier.padding(start = 10.dp)
            )
        },
        RightPanel = {
            when (stage) {
                // Calibration stage: the right panel lists required keypoints and lets the user
                // store or delete them and start the mission.
                InspectionStage.Calibration -> {
                    KeypointsPanel(requiredKeypoints, keypoints, highlightedKeypoint, storeKp, deleteKp, startMission, Modifier)
                }
                InspectionStage.Inspection -> {
                    // Inspection stage: the right panel holds stop, play/pause and skip controls,
                    // with skip gated by `isSkipStepEnabled`.
                    FlightPanel(onStopMission, pauseState, togglePause, onSkipStep, isSkipStepEnabled, Modifier)
                }
                InspectionStage.Finished -> {
                    // Finished stage: the panel needs only the altitude and a way back to the
                    // missions list.
                    FinishedPanel(altitude, navigateToMissionsScreen)
                }
            }
        }) {
        // The border is drawn only when the view model supplies a colour. Taps are forwarded to
        // `setFocus` as a coordinate pair, and the yellow focus icon is the displayed marker.
        ClickableBox(modifier = (if (borderColor != null) Modifier.border(4.dp, borderColor) else Modifier), setFocus,
            displayedIcon = {
                Image(painter = focusImage, "Label Focus", modifier = Modifier.fillMaxSize(), colorFilter = ColorFilter.tint(
                    Color.Yellow)
                )
            }) {

            // The snackbar appears only while a notification string exists. Its `zIndex(1f)` keeps
            // it above the camera view and overlays, which are declared later in the same box.
            notification?.let {
                Snackbar(modifier = Modifier
                    .zIndex(1f)
                    .fillMaxWidth(0.5f)
                    .align(Alignment.TopCenter)
                    .padding(top = 4.dp)
                ) {
                    Text(it)
                }
            }
            // The camera view model comes from its own factory and is scoped like any
            // `viewModel()` call, independent of `LiveViewVM`.
            val cameraViewModel: CameraViewVM = viewModel(factory = cameraViewVMFactory)
            CameraView(modifier = Modifier.fillMaxSize(), viewModel = cameraViewModel)

            // The mask is drawn only when requested and available. `FillBounds` stretches the mask
            // to the full box, ignoring its aspect ratio, so it lines up with the full-size camera
            // view, and half alpha keeps the video visible underneath.
            if (showMask && segmentation != null)
                Image(
                    bitmap = segmentation.mask.asImageBitmap(),
                    contentDescription = "Segmentation Mask",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds,
                    alpha = 0.5f // Semi-transparent overlay
                )

            // The widget shows the cached distances centred over the video, covering 80% of the
            // width and 70% of the height.
            SensorDistancesWidget(cachedDistance, modifier = Modifier
                .fillMaxWidth(0.8f)
                .fillMaxHeight(0.7f)
                .align(Alignment.Center))
            // Attitude values arrive in radians and the rulers work in degrees; null stays null.
            val yawDeg = yaw?.let { rad2deg(it) }
            // The second value is the absolute yaw minus the gimbal's relative yaw, both in
            // degrees, using the nullable `minus` below. For example, yaw 30° with relative gimbal
            // yaw 10° gives 20°, and either one null gives null. A double tap resets the gimbal
            // yaw.
            HorizontalRuler(yawDeg, yawDeg - gimbalRelativeYaw?.let { rad2deg(it) }, 10.0, onGimbalYawDoubleTap, width = 90.0,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth(0.5f)
                    .padding(bottom = 15.dp))
            // The pitch ruler sits on the left edge at 40% height, and a double tap triggers
            // `onPitchDoubleTap` to reset the pitch.
            VerticalRuler(pitch?.let { rad2deg(it) }, 10.0, width = 90.0, onPitchDoubleTap,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .fillMaxHeight(0.4f)
                    .padding(start = 5.dp))

            // The sun compass button exists only during calibration. It uses the sun position and
            // the current yaw in radians, and its visibility is toggled through
            // `onToggleSunCompass`.
            if (stage == InspectionStage.Calibration)
                SunCompassButton(sunPosition, yaw, showSunCompass, onToggleSunCompass,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(start = 10.dp, bottom = 25.dp))
        }
    }
}

// Null if either operand is null
private operator fun Double?.minus(other: Double?): Double? {
    // This private extension applies only where the receiver is typed `Double?`, because the
    // built-in operator needs a non-null receiver. It lets the ruler arithmetic stay a single
    // expression; for example, `20.0 - null` gives null instead of failing.
    if (this == null) return null
    if (other == null) return null
    return this - other
}



/**
 * Design-time render of the calibration stage in horizontal preview, with fixed sample telemetry,
 * a turbine, a mission and no-op callbacks.
 */
@Composable @AppPreviewHorizontal
fun Preview_MainContent() {
    // Positional arguments here follow the parameter order of `_LiveViewScreen`. A mismatch in
    // type makes compilation fail, but two adjacent parameters of the same type, such as doubles
    // or lambdas, can be swapped silently.
    _LiveViewScreen(DeviceStatus.DISCONNECTED, 50.0, 12, 12.2, 93.0,
        CameraMode.PHOTO, true, true, iRtkManager.RtkStatus.DISABLED, {_ -> },
        borderColor = null,
        targetDirection = DirectionIndicatorVM.DirectionRepresentation(Pair(0.5, sqrt(3.0)/2), 13.0, 2.0, 0.0),
        isTakingPicture = true,
        DistanceProgress(0.0, 0.0),
        PhotoCountNormal(127), Distances(6.2, 1.2, 3.1, null, null, null), null,
        CachedDistances(CachedDistance.CachedValue(6.3123), CachedDistance.Value(12.3), CachedDistance.Value(3.1),
            CachedDistance.Value(31.2), CachedDistance.Value(12.2), CachedDistance.Value(0.4)),
        InspectionStage.Calibration, null, listOf("Pt1", "Pt2"), listOf(Keypoint("Pt1", 1.2, 1.2, 0.0, 0.0, 0.0, 10.0)),
        sunPosition = PositionInSky(0.0, 0.0), true, onToggleSunCompass = {}, highlightedKeypoint = 0, {}, {}, {},
        isSkipStepEnabled = false, pauseState = Pause,
        notification = null, cameraCalibrationState = null,
        null, null, {}, {}, {}, {}, 12.1, 0.0, 30.0, {},
        {}, 120.0, VectorInENU(1.2, 0.0, 0.0), 1.2, {_ -> },
            null, null, false, {}, {},
        TurbineEntity(0, 0, "WT01", "Farm 1", true, 40.0, 50.0, "A", "B", "C"),
        MissionEntity(3, "pilot@mail.example", GregorianCalendar(2022, 11, 24).time, "3blades",
            mapOf(), MissionStatus.ABORTED,
            "A", "B", "C", CameraInfo.P1_35, MissionQuality.STD_QUALITY, 0),
        null,
        InspectionKind.BLADES, { _, _ ->}) {}
}
