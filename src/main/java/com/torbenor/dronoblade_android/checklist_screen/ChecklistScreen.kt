/*
 * Shows a checklist of named status items and a button that leads to the next screen once the
 * overall level allows it. ChecklistScreen collects four view model flows into Compose state and
 * passes them down through ChecklistContent, which adds the top bar, to ChecklistView, which lists
 * the items above the button. Each item's level picks its icon and tint. The overall level picks
 * the button's look and whether it is enabled. A click navigates with the mission: directly at OK
 * or WARNING, through a confirmation dialog at ERROR, and not at all while the mission is null or
 * the level is CRITICAL.
 */
package com.torbenor.dronoblade_android.checklist_screen

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Arrangement.SpaceBetween
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment.Companion.CenterVertically
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel

import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.TurbineEntity
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.missions_screen.TurbineBreadcrumbs
import com.torbenor.dronoblade_android.settings.TopBar
import com.torbenor.dronoblade_android.theme.DronobladeTheme
import com.torbenor.dronoblade_android.theme.errorColor
import com.torbenor.dronoblade_android.theme.okColor
import com.torbenor.dronoblade_android.theme.primaryDark
import com.torbenor.dronoblade_android.theme.warningColorLight
import com.torbenor.ui_widgets.AppPreviewHorizontal
import com.torbenor.ui_widgets.ui_common.InformationAlertDialog

import kotlinx.coroutines.delay

/**
 * Stateful entry point that reads the view model's flows. It hands only plain values and callbacks
 * to ChecklistContent, so the content below can be previewed without a view model.
 */
@Composable
fun ChecklistScreen(
    vm: ChecklistVM = viewModel(factory = ChecklistVM.Factory),
    navigateToLoginScreen: () -> Unit,
    navigateUp: () -> Unit,
    navigateToNextScreen: (MissionEntity) -> Unit
) {
    val checklistItems by vm.checklistItems.collectAsState(initial = listOf())
    // Starting at CRITICAL keeps the button disabled until the view model emits a real overall
    // level.
    val checklistWarningLevel by vm.checklistWarningLevelFlow.collectAsState(initial = WarningLevel.CRITICAL)
    // Mission and turbine start as null, so the button does nothing until a mission has been
    // emitted.
    val mission by vm.mission.collectAsState(initial = null)
    val turbine by vm.turbine.collectAsState(initial = null)
    ChecklistContent(
        checklistItems,
        checklistWarningLevel,
        navigateToLoginScreen,
        navigateUp,
        navigateToNextScreen,
        turbine,
        mission
    )
}

@Composable
fun ChecklistContent(
    checklistItems: List<ChecklistItem>,
    checklistWarningLevel: WarningLevel,
    navigateToLoginScreen: () -> Unit,
    navigateUp: () -> Unit,
    navigateToNextScreen: (MissionEntity) -> Unit,
    turbine: TurbineEntity?,
    mission: MissionEntity?
) {
    // The Scaffold's content padding is passed on as the modifier, so the list starts below the
    // top bar instead of under it.
    Scaffold(topBar = {
        TopBar(title = { TurbineBreadcrumbs(turbine) },
            navigateToLoginScreen = navigateToLoginScreen,
            navigateUp = navigateUp)
    }, content = {
        ChecklistView(checklistItems, checklistWarningLevel, navigateToNextScreen, mission, modifier = Modifier.padding(it))
    })
}

@Composable
fun ChecklistView(
    checklistItems: List<ChecklistItem>,
    checklistWarningLevel: WarningLevel,
    navigateToNextScreen: (MissionEntity) -> Unit,
    mission: MissionEntity?,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier.fillMaxWidth()) {
        Divider(color = primaryDark, thickness = 2.dp)

        // weight(1f) gives the list all the height left after the divider and the button, so the
        // button stays at the bottom and only the list scrolls.
        LazyColumn(
            modifier = modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            // Keying rows by name keeps each row's remembered tooltip flag with its item when the
            // list changes. Names must be unique, because LazyColumn throws on duplicate keys.
            items(checklistItems, key = { it.name }) {
                CheckListItemIcon(it)
            }
        }

        ValidateChecklistButton(checklistWarningLevel, navigateToNextScreen, mission)
    }
}

@Composable
fun CheckListItemIcon(item: ChecklistItem) {
    // ERROR and CRITICAL get the same icon and tint, so a row looks the same at either level. The
    // difference only shows in the button.
    val icon = when (item.level) {
        WarningLevel.OK -> R.drawable.check_24px
        WarningLevel.WARNING -> R.drawable.warning_24px
        WarningLevel.ERROR -> R.drawable.close
        WarningLevel.CRITICAL -> R.drawable.close
    }

    val tint = when (item.level) {
        WarningLevel.OK -> okColor
        WarningLevel.WARNING -> warningColorLight
        WarningLevel.ERROR -> errorColor
        WarningLevel.CRITICAL -> errorColor
    }

    ChecklistItemView(
        item = item,
        icon = painterResource(icon),
        color = tint
    )
}

@Composable
fun ChecklistItemView(item: ChecklistItem, icon: Painter, color: Color, modifier: Modifier = Modifier) {
    val helpPainter: Painter = painterResource(R.drawable.help_outline)
    // Per-row flag for the info bubble. remember keeps it across recompositions, and the
    // LazyColumn key ties it to the right item.
    val (showTooltip, setShowTooltip) = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)

    // The card is clickable only when shouldShowTooltip() is true, so rows without help ignore
    // taps and expose no button role.
    Card(modifier = modifier
        .fillMaxWidth()
        .height(50.dp)
        .padding(horizontal = 15.dp, vertical = 5.dp)
        .clickable(
            enabled = item.shouldShowTooltip(),
            role = Role.Button,
            onClick = { setShowTooltip(true) }
        ),
        shape = shape,
        backgroundColor = Color.White,
        elevation = 5.dp) {

        // The name and the value each take weight 1f, splitting evenly the width left after the
        // fixed-size help slot and the status icon.
        Row(modifier = modifier.fillMaxWidth(), verticalAlignment = CenterVertically) {
            Text(
                text = item.name,
                modifier = modifier
                    .padding(start = 40.dp)
                    .weight(1f),
                color = Color(0xFF484646),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )

            Row(modifier = modifier.weight(1f), horizontalArrangement = SpaceBetween, verticalAlignment = CenterVertically) {
                Text(
                    text = item.value,
                    color = Color.Gray,
                    fontSize = 15.sp,
                    fontStyle = FontStyle.Italic,
                    fontWeight = FontWeight.Medium,)

                Spacer(modifier = modifier)
            }

            if (item.shouldShowTooltip()) {
                Icon(
                    painter = helpPainter,
                    contentDescription = null,
                    tint = Color.LightGray,
                )
                // The bubble needs both a tap (showTooltip) and a non-null toolTip. Dismissing
                // clears the flag, so the next tap opens it again.
                if (showTooltip && item.toolTip != null) {
                    InfoBubble(toolTip = item.toolTip, onDismiss = {
                        setShowTooltip(false)
                    })
                }
            } else {
                // This 24dp spacer stands in for the help icon, so status icons line up in rows
                // with and without help.
                Spacer(modifier = modifier.size(24.dp))
            }

            Icon(icon, contentDescription = null,
                modifier = modifier
                    .padding(start = 40.dp, end = 20.dp)
                    .size(30.dp),
                tint = color
            )
        }
    }
}

@Composable
fun ValidateChecklistButton(checklistWarningLevel: WarningLevel, navigateToNextScreen: (MissionEntity) -> Unit, mission: MissionEntity?) {
    // OK, WARNING and ERROR all give an enabled START button that differs only in color. CRITICAL
    // disables it and shows "ERROR" in faded error-colored text. For example, an overall WARNING
    // gives an enabled START button in the WARNING color.
    val config = when (checklistWarningLevel) {
        WarningLevel.OK -> run {
            ButtonConfig(
                enabled = true,
                textButton = "START",
                colorTextButton = Color.White.copy(alpha = 0.8f),
                colorButton = Color(0xFF28A745)
            )
        }
        WarningLevel.WARNING -> run {
            ButtonConfig(
                enabled = true,
                textButton = "START",
                colorTextButton = Color.White.copy(alpha = 0.8f),
                colorButton = Color(0xFFFFC107)
            )
        }
        WarningLevel.ERROR -> run {
            ButtonConfig(
                enabled = true,
                textButton = "START",
                colorTextButton = Color.White.copy(alpha = 0.8f),
                colorButton = Color(0xFFDD3C3C)
            )
        }
        WarningLevel.CRITICAL -> run {
            ButtonConfig(
                enabled = false,
                textButton = "ERROR",
                colorTextButton = errorColor.copy(alpha = 0.4f),
                colorButton = Color.LightGray
            )
        }
    }
    // The level is passed on as well as the derived config, because the click handler needs to
    // tell ERROR apart from the other enabled levels.
    ValidateChecklistButtonView(
        enabled = config.enabled,
        textButton = config.textButton,
        colorTextButton = config.colorTextButton,
        colorButton = config.colorButton,
        checklistWarningLevel = checklistWarningLevel,
        navigateToNextScreen = navigateToNextScreen,
        mission = mission
    )
}

@Composable
fun ValidateChecklistButtonView(
    enabled: Boolean,
    textButton: String,
    colorTextButton: Color,
    colorButton: Color,
    checklistWarningLevel: WarningLevel,
    navigateToNextScreen: (MissionEntity) -> Unit,
    mission: MissionEntity?,
    modifier: Modifier = Modifier
) {
    // The button fades between colors when the overall level changes instead of switching at once.
    val animatedColor by animateColorAsState(targetValue = colorButton, label = "Color Button")
    // This is set by a click at ERROR level and cleared by Cancel or dismiss. remember keeps it
    // across recompositions.
    var showDialog by remember { mutableStateOf(false) }

    // The dialog needs a non-null mission as well as the flag. Otherwise the flag is reset during
    // composition, so a request made before the mission went null does not reappear later.
    if (showDialog && mission != null) {
        Dialog(onDismissRequest = { showDialog = false }) {
            // Continue navigates with the mission without clearing showDialog. Only Cancel or
            // dismissing the dialog clears it.
            DialogAlert(
                onClick =  { navigateToNextScreen(mission) },
                onDismiss = { showDialog = false }
            )
        }
    } else showDialog = false

    Card(elevation = 20.dp) {
        Row(
            modifier = modifier
                .fillMaxWidth()
                .background(Color.White)
                .height(50.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = CenterVertically
        ) {
            val shape = RoundedCornerShape(16.dp)
            val colors = ButtonDefaults.buttonColors(backgroundColor = animatedColor)
            // At ERROR with a mission, a click asks for confirmation first. At OK or WARNING it
            // navigates at once. With a null mission it does nothing. At CRITICAL the button is
            // disabled, so this handler is never reached.
            Button(
                onClick = {
                    if (mission != null && checklistWarningLevel == WarningLevel.ERROR) {
                        showDialog = true
                    } else {
                        if (mission != null) {
                            navigateToNextScreen(mission)
                        }
                    }
                },
                modifier = modifier.width(300.dp),
                enabled = enabled,
                shape = shape,
                colors = colors
            ) {
                Text(
                    text = textButton,
                    color = colorTextButton,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        }
    }
}

/**
 * Wraps InformationAlertDialog with fixed labels and no body. onClick becomes the Continue action,
 * and onDismiss serves both Cancel and dismissing the dialog.
 */
@Composable
fun DialogAlert(onClick: () -> Unit, onDismiss: () -> Unit) {
    InformationAlertDialog(
        title = "Warning",
        content = {},
        onDismissText = "Cancel",
        onConfirmText = "Continue",
        onDismiss = onDismiss,
        onConfirm = onClick
    )
}

@AppPreviewHorizontal
@Composable
fun ChecklistPreview() {
    // Only the overall level changes in the preview. The item list stays fixed, so every button
    // state can be seen against the same rows.
    val values = listOf(WarningLevel.OK, WarningLevel.WARNING, WarningLevel.ERROR, WarningLevel.CRITICAL)
    val (checklistWarningLevel, setChecklistWarningLevel) = remember { mutableStateOf(WarningLevel.OK) }
    // Cycles through every warning level, two seconds each
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) starts this loop once. It runs until the preview leaves
        // composition, which cancels the coroutine at its next delay.
        while (true) {
            values.forEach {
                setChecklistWarningLevel(it)
                delay(2000)
            }
        }
    }
    DronobladeTheme {
        // Null turbine and mission, together with empty callbacks, make the top bar and the button
        // inert in the preview, so clicking START has no effect.
        ChecklistContent(
            listOf(
                ChecklistItem("Battery", "50%", WarningLevel.WARNING),
                ChecklistItem("HMS", "Caution", WarningLevel.ERROR),
                ChecklistItem("RC Battery", "54%", WarningLevel.CRITICAL),
                ChecklistItem("Delegates", "ON", WarningLevel.OK),
                ChecklistItem("Campaign due date", "11 day left", WarningLevel.WARNING),
                ChecklistItem("Distance From Turbine", "10m", WarningLevel.WARNING),
                ChecklistItem("Simulator", "OFF", WarningLevel.OK),
                ChecklistItem("Remote controller mode", "P", WarningLevel.OK),
                ChecklistItem("Compass", "None", WarningLevel.ERROR),
                ChecklistItem("Gimbal", "-0.6\u00b0", WarningLevel.OK),
                ChecklistItem("GPS Signal quality", "5/5", WarningLevel.OK),
                ChecklistItem("GPS satellite count", "15/20", WarningLevel.OK),
                ChecklistItem("Storage", "SDCard", WarningLevel.OK),
                ChecklistItem("Storage size", "60000MB", WarningLevel.OK),
                ChecklistItem("Vision", "Recalibrate the vision system", WarningLevel.WARNING),
                ChecklistItem("Camera", "Mavic 3E Camera", WarningLevel.OK)
            ),
            checklistWarningLevel,
            {},
            {},
            {},
            null,
            null
        )
    }
}
