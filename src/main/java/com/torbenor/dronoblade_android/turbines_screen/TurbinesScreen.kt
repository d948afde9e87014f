/*
 * Shows a farm's turbines as a scrolling list of clickable cards, each with a name, a status icon
 * and a chevron. TurbinesScreen collects two flows from TurbinesVM and hands plain values to
 * TurbinesContent, which wraps a breadcrumb top bar around TurbinesList. TurbinesList optionally
 * puts a "closest to you" card first, then one TurbineRow per turbine, and StatusImage picks each
 * row's icon. Tapping any row passes that row's TurbineEntity to navigateToNextScreen. The preview
 * feeds the same content composable with generated data.
 */
package com.torbenor.dronoblade_android.turbines_screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.torbenor.core.WithDistance
import com.torbenor.core.database.TurbineEntity
import com.torbenor.core.models.TurbineStatus
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.common.ClosestToYouCard
import com.torbenor.dronoblade_android.settings.TopBar
import com.torbenor.dronoblade_android.theme.DronobladeTheme
import com.torbenor.dronoblade_android.theme.rowIconHeight
import com.torbenor.dronoblade_android.theme.rowTitle
import com.torbenor.ui_widgets.AppPreviewHorizontal
import com.torbenor.ui_widgets.ui_common.Breadcrumbs

import kotlin.random.Random

/**
 * Gets its view model from TurbinesVM.factory unless a caller supplies one, and passes the three
 * navigation callbacks through unchanged.
 */
@Composable
fun TurbinesScreen(
    vm: TurbinesVM = viewModel(factory = TurbinesVM.factory),
    navigateToLoginScreen: () -> Unit,
    navigateUp: () -> Unit,
    navigateToNextScreen: (TurbineEntity) -> Unit
) {
    // Until the flow emits, the list is empty, so the first frame shows no rows and an empty
    // breadcrumb.
    val turbines by vm.turbinesAndStatuses.collectAsState(emptyList())
    // A null start hides the closest-turbine card until a value arrives.
    val closestTurbine by vm.closestTurbine.collectAsState(null)
    TurbinesContent(
        turbines = turbines,
        closestTurbine = closestTurbine,
        navigateToLoginScreen = navigateToLoginScreen,
        navigateUp = navigateUp,
        navigateToNextScreen = navigateToNextScreen
    )
}

/**
 * Holds no state of its own, so the preview can drive it with fixed data.
 */
@Composable
fun TurbinesContent(
    turbines: List<Pair<TurbineEntity, TurbineStatus>>,
    closestTurbine: WithDistance<Pair<TurbineEntity, TurbineStatus>>?,
    navigateToLoginScreen: () -> Unit,
    navigateUp: () -> Unit,
    navigateToNextScreen: (TurbineEntity) -> Unit
) {
    // Only the first pair's farmName is read; an empty list gives an empty breadcrumb.
    val farmName =  turbines.firstOrNull()?.first?.farmName ?: ""
    Scaffold(
        topBar = {
            TopBar(
                title = {
                    Breadcrumbs(farmName)
                },
                navigateToLoginScreen = navigateToLoginScreen,
                navigateUp = navigateUp,
            )
        }
    ) { paddingValues ->
        Column(
            Modifier.padding(paddingValues)
        ) {
            TurbinesList(
                turbines = turbines,
                closestTurbine = closestTurbine,
                navigateToNextScreen = navigateToNextScreen
            )
        }
    }
}

/**
 * The closest turbine is rendered apart from the turbines list, so the same turbine can show up
 * both in the card and again below it.
 */
@Composable
fun TurbinesList(
    turbines: List<Pair<TurbineEntity, TurbineStatus>>,
    closestTurbine: WithDistance<Pair<TurbineEntity, TurbineStatus>>?,
    navigateToNextScreen: (TurbineEntity) -> Unit
) {
    LazyColumn {
        // The card item has no key, so it cannot clash with the uid keys used for the rows below.
        if (closestTurbine != null) {
            item() {
                ClosestToYouCard(closestTurbine.distance) {
                    TurbineRow(turbineAndStatus = closestTurbine.value, navigateToNextScreen = navigateToNextScreen)
                }
            }
        }
        // Compose's lazy list rejects duplicate keys, so every uid in turbines must be unique.
        items(
            turbines,
            key = { it.first.uid }
        ) { turbine ->
            TurbineRow(turbineAndStatus = turbine, navigateToNextScreen = navigateToNextScreen)
        }
    }
}

/**
 * Used both inside the closest-turbine card and for plain rows, so both kinds of row look and
 * navigate the same way.
 */
@Composable
fun TurbineRow(
    turbineAndStatus: Pair<TurbineEntity, TurbineStatus>,
    navigateToNextScreen: (TurbineEntity) -> Unit
) {
    // The status only chooses the icon; navigation receives just the entity.
    val (turbine, status) = turbineAndStatus
    Card(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 5.dp)
            .clickable {
                // The whole card is the click target, not only the chevron.
                navigateToNextScreen(turbine)
            },
        elevation = 2.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The name and the status slot have equal weights, so they split the width left after
            // the fixed-size chevron evenly.
            Text(
                text = turbine.name,
                modifier = Modifier.weight(0.1f),
                style = rowTitle
            )
            StatusImage(status = status, modifier = Modifier
                .height(rowIconHeight)
                .weight(0.1f)
            )
            Image(
                painterResource(id = R.drawable.chevron_right),
                contentDescription = null,
                modifier = Modifier.height(10.dp)
            )
        }
    }
}

/**
 * Every status value takes up the same weighted slot, whether or not it has an icon.
 */
@Composable
fun StatusImage(
    status: TurbineStatus,
    modifier: Modifier = Modifier
) {
    // NOT_STARTED maps to no drawable, which sends it down the placeholder branch below.
    val imageResource: Int? = when (status) {
        TurbineStatus.NOT_STARTED -> null
        TurbineStatus.STARTED -> R.drawable.sharp_hourglass_top
        TurbineStatus.FINISHED -> R.drawable.circle_check
    }
    if (imageResource != null) {
        Image(
            painterResource(id = imageResource),
            contentDescription = "status",
            modifier = modifier,
            colorFilter = ColorFilter.tint(MaterialTheme.colors.secondary)
        )
    } else {
        // A transparent Divider fills the slot with the row's modifier, so rows with no icon keep
        // their chevrons lined up with the others.
        Divider(modifier =  modifier, color = Color.Transparent)
    }
}

@AppPreviewHorizontal
@Composable
fun TurbinesList_Preview() {
    DronobladeTheme {
        // The closest turbine reuses uid 0 and a distance of 125.0, so the preview shows Turbine
        // #0 both in the card and as the first row.
        TurbinesContent(
            turbines = List(50) {
                Pair(
                    TurbineEntity(
                        uid = it, campaignId = 0, farmName = "Farm #${it}",
                        name = "Turbine #${it}",
                        latitude = 0.0,
                        longitude = 0.0, firstRemoteBladeName = null, secondRemoteBladeName = null, thirdRemoteBladeName = null
                    ),
                    TurbineStatus.entries[Random(System.currentTimeMillis()).nextInt(0, 3)]
                )
            },
            closestTurbine = WithDistance(
                Pair(
                    TurbineEntity(
                        uid = 0, campaignId = 0, farmName = "Farm #0",
                        name = "Turbine #0",
                        latitude = 0.0,
                        longitude = 0.0, firstRemoteBladeName = null, secondRemoteBladeName = null, thirdRemoteBladeName = null
                    ),
                    TurbineStatus.NOT_STARTED
                ), 125.0
            ),
            navigateToLoginScreen = { },
            navigateUp = {},
            navigateToNextScreen = {}
        )
    }

}
