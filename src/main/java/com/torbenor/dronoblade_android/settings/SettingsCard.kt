/*
 * Builds the settings side panel and the app top bar that opens it. SettingsPopup collects the
 * view model's flows and its RTK manager's flows as Compose state, then passes plain values and
 * method references into the stateless SettingsCardContent. SettingsCardContent keeps only the
 * selected tab and an error-dismissed flag, and shows one page at a time inside SettingsTabs.
 * TopBar wraps the shared top bar widget and supplies SettingsPopup as its settings card, so the
 * login-navigation callback travels from TopBar through SettingsPopup into the view model's
 * logout.
 */
package com.torbenor.dronoblade_android.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.torbenor.core.GlobalSettings
import com.torbenor.core.image_processing.SegmentationState
import com.torbenor.droneinterface.NetworkManager
import com.torbenor.droneinterface.RtkType
import com.torbenor.droneinterface.StationManager
import com.torbenor.droneinterface.iRtkManager
import com.torbenor.dronoblade_android.settings.rtk_settings.RtkSettings
import com.torbenor.dronoblade_android.theme.DronobladeTheme
import com.torbenor.ui_widgets.collectAsState
import com.torbenor.ui_widgets.ui_common.ErrorPopup

/**
 * By default the view model comes from viewModel with SettingsVM.factory, so it is scoped to the
 * current ViewModelStoreOwner and reused across recompositions. Every value below is read through
 * collectAsState, so any new emission recomposes the panel with the new value.
 */
@Composable
internal fun SettingsPopup(
    navigateToLoginScreen: () -> Unit,
    settingsVM: SettingsVM = viewModel(factory = SettingsVM.factory),
) {
    val maxHeightLimit by settingsVM.maxHeightLimit.collectAsState()
    val distanceLimit by settingsVM.distanceLimit.collectAsState()
    val isObstacleAvoidanceEnabled by settingsVM.isObstacleEnabled().collectAsState()
    // Until their flows emit, error and mail are null, so no error popup and no address are shown
    // at first.
    val error by settingsVM.viewModelErrorFlow.collectAsState(null)
    val mail by settingsVM.mail.collectAsState(null)
    // The speed field shows 1.5 until the first real value arrives.
    val maxFlightSpeed by settingsVM.maxFlightSpeed.collectAsState(1.5)
    val segmentationState by settingsVM.segmentationState.collectAsState()
    val showMask by settingsVM.showMask.collectAsState()

    // The RTK values come from a separate manager held by the view model, and the RTK page's
    // callbacks are bound to that manager rather than to the view model itself.
    val rtkManager = settingsVM.rtkSettingsManager
    val rtkType by rtkManager.type.collectAsState()
    val networkRtk by rtkManager.networkRtkSettings.collectAsState()
    val availableStations by rtkManager.availableStations.collectAsState()
    val connectedStation by rtkManager.connectedStation.collectAsState()
    val rtkState by rtkManager.rtkStatus.collectAsState()

    // Logout hands the navigation callback to the view model instead of calling it here, so the
    // view model's logout controls the move to the login screen.
    SettingsCardContent(
        error = error,
        mail = mail,
        appVersion = settingsVM.settings.appVersion,
        maxHeightLimit = maxHeightLimit,
        distanceLimit = distanceLimit,
        isObstacleEnabled = isObstacleAvoidanceEnabled,
        autopilotObstacleAvoidanceEnabled = settingsVM.settings.autopilotObstacleAvoidanceEnabled.value,
        extendedSettings = settingsVM.extendedSettings,
        onIncreaseMaxHeight = settingsVM::increaseMaxHeightLimit,
        onDecreaseMaxHeight = settingsVM::decreaseMaxHeightLimit,
        onIncreaseDistance = settingsVM::increaseDistanceLimit,
        onDecreaseDistance = settingsVM::decreaseDistanceLimit,
        onSetObstacleAvoidance = settingsVM::setObstacleAvoidanceEnable,
        maxFlightSpeed = maxFlightSpeed,
        onEditMaxFlightSpeed = settingsVM::setMaxFlightSpeed,
        onToggleObstacleAvoidance = { settingsVM.settings.autopilotObstacleAvoidanceEnabled.value = it },
        onToggleExtendedSettings = settingsVM.settings::toggleExtendedSettings,
        onToggleRtk = rtkManager::toggleRTK,
        rtkType = rtkType,
        onSetRtkType = rtkManager::onSetRtkType,
        rtkStatus = rtkState,
        onSearchStations = rtkManager::startSearchStation,
        availableStations = availableStations,
        connectedStation = connectedStation,
        onConnectStation = rtkManager::onConnectStation,
        networkRtkSettings = networkRtk,
        onConnectNetwork = rtkManager::onConnectNetwork,
        segmentationState = segmentationState,
        showMask = showMask,
        toggleSegmentation = settingsVM::toggleSegmentation,
        toggleMaskVisibility = settingsVM::toggleMaskVisibility,

        logout = {settingsVM.logout(navigateToLoginScreen)}
    )
}

/**
 * Holds no settings data of its own: every value arrives as a parameter and every change leaves
 * through a callback. Nullable limits, flags and RTK values are passed on unchanged to the page
 * that shows them.
 */
@Composable
fun SettingsCardContent(
    error: Throwable?,
    mail: String?,
    appVersion: String,
    maxHeightLimit: Int?,
    distanceLimit: Int?,
    isObstacleEnabled : Boolean?,
    autopilotObstacleAvoidanceEnabled: Boolean,
    extendedSettings: GlobalSettings.ExtendedSettingsState,
    onIncreaseMaxHeight: () -> Unit,
    onDecreaseMaxHeight: () -> Unit,
    onIncreaseDistance: () -> Unit,
    onDecreaseDistance: () -> Unit,
    onSetObstacleAvoidance: (Boolean) -> Unit,
    maxFlightSpeed: Double,
    onEditMaxFlightSpeed: (Double) -> Unit,
    onToggleObstacleAvoidance: (Boolean) -> Unit,
    onToggleExtendedSettings: (Boolean) -> Unit,
    onToggleRtk : (Boolean) -> Unit,
    rtkType: RtkType?,
    onSetRtkType: (RtkType) -> Unit,
    rtkStatus: iRtkManager.RtkStatus?,
    onSearchStations: () -> Unit,
    availableStations : List<StationManager.Station>?,
    connectedStation : StationManager.Station?,
    onConnectStation : (StationManager.Station) -> Unit,
    networkRtkSettings: NetworkManager.NetworkRtkSettings?,
    onConnectNetwork: (NetworkManager.NetworkRtkSettings) -> Unit,
    segmentationState: SegmentationState,
    showMask: Boolean,
    toggleSegmentation: (Boolean) -> Unit,
    toggleMaskVisibility: (Boolean) -> Unit,
    logout: () -> Unit,
) {
    // Plain remember keeps the chosen tab across recompositions, but the panel opens on ACCOUNT
    // again whenever it re-enters composition.
    var tab by remember { mutableStateOf(SettingsPage.ACCOUNT) }

    // Reset the closed flag whenever a new error arrives
    var errorPopupClosed by remember(error) { mutableStateOf(false) }
    // The flag is keyed on error. For example, error A shows the popup, and dismissing it sets the
    // flag to true. If a different error B then arrives, the key changes and a fresh false flag is
    // created, so the popup appears again. If an equal error is emitted again, it stays hidden.
    if(error != null && !errorPopupClosed) {
        ErrorPopup(error = error, dismiss = { errorPopupClosed = true })
    }

    // Takes the full height and half the available width, with a light grey outline.
    Surface(
        modifier = Modifier
            .fillMaxHeight()
            .fillMaxWidth(0.5f),
        border = BorderStroke(1.dp, Color.LightGray),
        elevation = 5.dp
    ) {
        Column {
            // The page lambda reads tab, so changePage writing a new page recomposes it and swaps
            // the content shown under the tabs.
            SettingsTabs(
                settingsPage = {
                    when(tab){
                        SettingsPage.ACCOUNT -> GeneralSettings(mail, appVersion, extendedSettings, onToggleExtendedSettings)
                        // These arguments are passed by position, so they must stay in the same
                        // order as DroneSettings' parameters. The same holds for the RTK branch
                        // below.
                        SettingsPage.DRONE -> DroneSettings(
                            maxHeightLimit,
                            onIncreaseMaxHeight,
                            onDecreaseMaxHeight,
                            distanceLimit,
                            onIncreaseDistance,
                            onDecreaseDistance,
                            isObstacleEnabled,
                            onSetObstacleAvoidance,
                        )
                        // The first four arguments are named, and the rest are positional. Kotlin
                        // binds the positional ones to parameters five onward, so AppSettings must
                        // keep that parameter order.
                        SettingsPage.APP -> AppSettings(
                            segmentationState = segmentationState,
                            toggleSegmentation = toggleSegmentation,
                            showMask = showMask,
                            toggleMaskVisibility = toggleMaskVisibility,
                            autopilotObstacleAvoidanceEnabled,
                            onToggleObstacleAvoidance,
                            maxFlightSpeed,
                            onEditMaxFlightSpeed,
                        )
                        SettingsPage.RTK ->
                            RtkSettings(
                                onToggleRtk,
                                rtkType,
                                onSetRtkType,
                                rtkStatus,
                                networkRtkSettings,
                                onConnectNetwork,
                                onSearchStations,
                                availableStations,
                                connectedStation,
                                onConnectStation,
                            )
                    }
                },
                changePage = { page -> tab = page },
                logout = logout,
            )
        }
    }
}

/**
 * Lets screens request the shared top bar with only a navigation callback, and fills in this app's
 * settings panel.
 */
@Composable
internal fun TopBar(
    title: @Composable () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
    navigateToLoginScreen: () -> Unit,
    showSettings: Boolean = true,
    navigateUp: (() -> Unit)? = null,
    backIcon: @Composable () -> Unit = { com.torbenor.ui_widgets.ui_common.BackIcon() },
){
    // The name is fully qualified so the call reaches the shared widget and not this same-named
    // wrapper. The settings card lambda composes SettingsPopup, which gets its view model only
    // when the card is actually shown.
    com.torbenor.ui_widgets.ui_common.TopBar(
        title = title,
        actions = actions,
        showSettings = showSettings,
        navigateUp = navigateUp,
        backIcon = backIcon,
        SettingsCard = { SettingsPopup(navigateToLoginScreen) },
    )
}

@com.torbenor.ui_widgets.AppPreviewHorizontal
@Composable
fun SettingsPopup_Preview()
{
    DronobladeTheme() {

    }
}
