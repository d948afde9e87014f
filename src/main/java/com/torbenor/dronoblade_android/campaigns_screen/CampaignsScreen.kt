/*
 * Builds the campaign list screen in Compose. CampaignsScreen collects the view model's flows into
 * state, filters the campaigns by the current search text, and passes plain values and callbacks
 * to CampaignsContent, which never touches the view model itself. CampaignsContent lays out a top
 * bar with search, synchronize and settings buttons. Below it, it may show the refresh-login or
 * update popup, then a loading indicator, an error line, an empty-list message and the list.
 * CampaignsList puts a card of the closest campaigns above all campaigns sorted by uid, and each
 * CampaignItem row opens the next screen with its campaign.
 */
package com.torbenor.dronoblade_android.campaigns_screen

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.repeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torbenor.core.SynchronisationManager
import com.torbenor.core.WithDistance
import com.torbenor.core.database.CampaignEntity
import com.torbenor.core.database.UserEntity
import com.torbenor.core.models.CampaignStatus
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.common.ClosestToYouCard
import com.torbenor.dronoblade_android.settings.SettingsPopup
import com.torbenor.dronoblade_android.theme.DronobladeTheme
import com.torbenor.dronoblade_android.theme.rowIconHeight
import com.torbenor.dronoblade_android.theme.rowTitle
import com.torbenor.ui_widgets.AppPreviewHorizontal
import com.torbenor.ui_widgets.settings.SettingsButton
import com.torbenor.ui_widgets.ui_common.ExpandableSearchView
import com.torbenor.ui_widgets.ui_common.TurbineProgressIndicator

/**
 * The view model defaults to one built with CampaignsVM.factory, so callers normally supply only
 * the two navigation callbacks.
 */
@Composable
fun CampaignsScreen(
    vm: CampaignsVM = viewModel(factory = CampaignsVM.factory),
    navigateToLoginScreen: () -> Unit,
    navigateToNextScreen: (CampaignEntity) -> Unit
) {
    // Until the flows emit, the screen starts with an empty list, no closest-campaigns card and no
    // synchronisation hint.
    val campaigns by vm.campaigns.collectAsState(initial = emptyList())
    val closestCampaigns by vm.closestCampaigns.collectAsState(initial = null)
    val synchronisationNeeded by vm.synchronisationNeeded.collectAsState(initial = false)
    // A null search means the search view is closed, which is distinct from open text.
    var search: String? by remember { mutableStateOf(null as String?) }

    // Keyed on campaigns and search, so vm.search reruns only when the list or the query changes,
    // not on every recomposition.
    val filtered = remember(campaigns, search) {
        vm.search(campaigns, search)
    }
    val currentUser by vm.currentUser.collectAsState(initial = null)
    // Called without an initial value, which in Compose requires updateMessage to be a StateFlow
    // whose current value is used at once.
    val updateMessage by vm.updateMessage.collectAsState()

    // Error, loading and refresh-popup flags are read straight from view-model properties, while
    // the other inputs come from the collected flows above.
    CampaignsContent(
        campaigns = filtered,
        closestCampaigns = closestCampaigns,
        onSearchDisplayChanged = { search = it },
        onSearchDisplayClosed = { search = null },
        synchronisationNeeded = synchronisationNeeded,
        error = vm.error,
        loading = vm.isLoading,
        synchronize = { vm.synchronize() },
        showRefreshPopup = vm.showRefreshPopup,
        currentUser = currentUser,
        refreshLogin = { password -> vm.refreshLogin(password) },
        updateMessage = updateMessage,
        onDismissUpdate = { vm.dismissUpdate() },
        navigateToLoginScreen = navigateToLoginScreen,
        navigateToNextScreen = navigateToNextScreen
    )
}

@Composable
fun CampaignsContent(
    campaigns: List<CampaignInfo>,
    closestCampaigns: WithDistance<List<CampaignInfo>>?,
    onSearchDisplayChanged: (String) -> Unit,
    onSearchDisplayClosed: () -> Unit,
    synchronisationNeeded: Boolean,
    error: Exception?,
    loading: Boolean,
    synchronize: () -> Unit,
    showRefreshPopup: Boolean,
    currentUser: UserEntity?,
    refreshLogin: (String?) -> Unit,
    updateMessage: SynchronisationManager.UpdateMessage?,
    onDismissUpdate: () -> Unit,
    navigateToLoginScreen: () -> Unit,
    navigateToNextScreen: (CampaignEntity) -> Unit
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    ExpandableSearchView("", onSearchDisplayChanged, onSearchDisplayClosed)
                },
                actions = {
                    Button(onClick = synchronize) {
                        SynchronizeIcon(synchronisationNeeded = synchronisationNeeded)
                    }
                    SettingsButton {
                        SettingsPopup(navigateToLoginScreen)
                    }
                })
        }
    ) { pv ->

        if (showRefreshPopup && currentUser != null) {
            RefreshPopup(currentUser, refreshLogin)
        }

        // The popup stays composed for as long as a message exists; dismissing goes through
        // onDismissUpdate to the view model.
        if (updateMessage != null) {
            UpdatePopup(updateMessage, onDismissUpdate)
        }

        // Scaffold's padding keeps the column below the top bar.
        Column(modifier = Modifier.padding(pv)) {
            if (loading) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 5.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    TurbineProgressIndicator()
                }
            }
            if (error != null) {
                Text(
                    text = error.message ?: "Error",
                    modifier = Modifier.padding(5.dp),
                    color = Color.Red
                )
            }
            // The list is the search result, so a query with no matches also shows this message.
            // The list is still composed below it, so the closest card can appear alongside the
            // message.
            if (campaigns.isEmpty()) {
                MessageNoCampaigns()
            }
            CampaignsList(
                campaigns = campaigns,
                closestCampaigns = closestCampaigns,
                navigateToNextScreen = navigateToNextScreen
            )
        }
    }
}

@Composable
fun MessageNoCampaigns() {
    Text(
        text = "\n" +
                "You have no inspection campaigns.\n\n" +
                "Click on the synchronisation button at the top right\n" +
                "to download your latest inspection campaigns,\n" +
                "Otherwise, contact Fabrikam to setup a new inspection.",

        modifier = Modifier.fillMaxWidth(),
        color = Color.Gray,
        fontStyle = FontStyle.Italic,
        textAlign = TextAlign.Center
    )
}

@Composable
fun CampaignsList(
    campaigns: List<CampaignInfo>,
    closestCampaigns: WithDistance<List<CampaignInfo>>?,
    navigateToNextScreen: (CampaignEntity) -> Unit
) {
    val listState = rememberLazyListState()

    // Keyed on the first closest campaign's farm name, so the list scrolls back to the top only
    // when that leading entry changes, not on every new distance. If closestCampaigns turns null,
    // the key changes but the guard skips the scroll.
    LaunchedEffect(closestCampaigns?.value?.firstOrNull()?.farmName) {
        if (closestCampaigns != null) {
            listState.animateScrollToItem(0)
        }
    }

    LazyColumn(modifier = Modifier.fillMaxWidth(), state = listState) {
        if (closestCampaigns != null) {
            // All closest campaigns go into this one keyed item inside a single card. A campaign
            // may therefore appear both here and again in the sorted list below.
            item(key = "closest") {
                ClosestToYouCard(closestCampaigns.distance) {
                    closestCampaigns.value.forEach { info ->
                        CampaignItem(campaignInfo = info, navigateToNextScreen = navigateToNextScreen)
                    }
                }
            }
        }
        // Sorted on every recomposition. Uids are used as item keys and must be unique, because
        // LazyColumn rejects duplicate keys.
        val sorted = campaigns.sortedBy { it.campaign.uid }
        items(
            items = sorted,
            key = { it.campaign.uid }
        ) { info ->
            CampaignItem(campaignInfo = info, navigateToNextScreen = navigateToNextScreen)
        }
    }
}

@Composable
fun CampaignItem(
    campaignInfo: CampaignInfo,
    navigateToNextScreen: (CampaignEntity) -> Unit
) {
    // The whole card is the click target and hands the row's campaign entity to the navigation
    // callback.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 5.dp)
            .clickable { navigateToNextScreen(campaignInfo.campaign) }, elevation = 2.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 0.1f weights split the remaining width equally between the weighted children,
            // once unweighted children such as the turbine count have been measured.
            Text(campaignInfo.farmName, modifier = Modifier.weight(0.1f), style = rowTitle)
            Text(campaignInfo.campaign.kind.toString(), modifier = Modifier.weight(0.1f))
            // An unknown inspected count prints as a question mark, for example "?/12 turbines"
            // when numberOfTurbines is 12.
            Text("${campaignInfo.numberOfTurbinesInspected ?: "?"}/${campaignInfo.numberOfTurbines} turbines")
            StatusIcon(status = campaignInfo.status, modifier = Modifier
                .height(rowIconHeight)
                .weight(0.1f))
            Image(
                painterResource(id = R.drawable.chevron_right),
                contentDescription = null,
                modifier = Modifier.height(10.dp)
            )
        }
    }
}

@Composable
fun SynchronizeIcon(synchronisationNeeded: Boolean) {

    // While synchronisation is needed the target is the theme's secondary colour, and otherwise
    // transparent. Each change of target is played as five reversing 300 ms passes, which gives
    // the blinking effect.
    val circleColor by animateColorAsState(
        if (synchronisationNeeded) MaterialTheme.colors.secondary else Color.Transparent,
        animationSpec = repeatable(
            iterations = 5,
            animation = tween(300),
            repeatMode = RepeatMode.Reverse
        ), label = "sync"
    )
    Image(
        painter = painterResource(id = R.drawable.arrows_rotate),
        contentDescription = "Synchronize",
        modifier = Modifier
            .width(20.dp)
            .drawWithContent {
                // The icon is drawn first so the dot paints on top of it.
                drawContent()
                // Blinking dot over the icon while a synchronisation is pending
                if (synchronisationNeeded) {
                    drawCircle(
                        circleColor,
                        radius = 8f,
                        center = Offset(70f, 2f),
                    )
                }
            },
        colorFilter = ColorFilter.tint(Color.White)
    )
}

@Composable
fun StatusIcon(status: CampaignStatus?, modifier: Modifier = Modifier) {
    // A null status and NOT_STARTED both map to no icon.
    val iconRes = when (status) {
        null, CampaignStatus.NOT_STARTED -> null
        CampaignStatus.STARTED -> R.drawable.sharp_hourglass_top
        CampaignStatus.FINISHED -> R.drawable.circle_check
    }
    iconRes?.let {
        Image(
            painter = painterResource(id = it), contentDescription = "status", modifier = modifier,
            colorFilter = ColorFilter.tint(color = MaterialTheme.colors.secondary)
        )
    } ?: Divider(modifier, color = Color.Transparent)
}


/**
 * Preview that renders only the app theme with empty content.
 */
@AppPreviewHorizontal
@Composable
fun CampaignsScreen_Preview() {
    DronobladeTheme {

    }
}
