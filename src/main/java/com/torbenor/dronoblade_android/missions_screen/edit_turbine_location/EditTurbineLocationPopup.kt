/*
 * These composables show an edit-location icon button that opens a dialog for changing a turbine's
 * latitude and longitude. EditTurbineLocation collects state from EditTurbineLocationVM and hands
 * plain values and VM method references to the stateless _EditTurbineLocation. Those values pass
 * through EditTurbineDialog, DisplayContentDialog and EditCoordinatesTab down to the leaf widgets.
 * The caller owns whether the dialog is open through isDialogOpen and showDialog, while the VM
 * owns the field text, the notification and the edit permission. One flag, canEditTurbine, sets
 * the icon tint, whether the fields are read-only, whether the auto-fill button is visible and
 * whether the slider is enabled.
 */
package com.torbenor.dronoblade_android.missions_screen.edit_turbine_location

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel

import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.missions_screen.DialogCard
import com.torbenor.dronoblade_android.missions_screen.SliderValidationAnimation
import com.torbenor.dronoblade_android.theme.dialogInformation
import com.torbenor.dronoblade_android.theme.infoColor
import com.torbenor.dronoblade_android.theme.rowTitle
import com.torbenor.ui_widgets.ui_common.PromptField

/**
 * Stateful entry point: it turns the VM's flows into Compose state and forwards everything to
 * _EditTurbineLocation, so only this function depends on the VM type.
 */
@Composable
fun EditTurbineLocation(isDialogOpen: Boolean, showDialog: (Boolean) -> Unit, modifier: Modifier = Modifier,
                        vm: EditTurbineLocationVM = viewModel(factory = EditTurbineLocationVM.factory)) {

    // Each collectAsState subscribes for as long as this composable is in composition, and every
    // new emission recomposes the tree below with the new value.
    val latitude by vm.latitude.collectAsState()
    val longitude by vm.longitude.collectAsState()
    val notificationText by vm.notificationText.collectAsState()
    val notificationColor by vm.notificationColor.collectAsState()
    // Unlike the other four, this collect is given an explicit initial value. Until the first
    // emission arrives, canEditTurbine is false, so the icon is light gray and the fields are
    // read-only.
    val canEditTurbine by vm.canEditTurbine.collectAsState(initial = false)
    // Method references such as vm::setNewLatitude are passed as plain lambdas, so the rest of the
    // tree works from values and callbacks alone.
    _EditTurbineLocation(
        modifier = modifier,
        latitude = latitude,
        longitude = longitude,
        notificationText = notificationText,
        notificationColor = notificationColor,
        isDialogOpen = isDialogOpen,
        canEditTurbine = canEditTurbine,
        onLatitudeChange = vm::setNewLatitude,
        onLongitudeChange = vm::setNewLongitude,
        fillWithDroneLocation = vm::fillWithDroneLocation,
        applyNewCoordinatesIfValid = vm::applyNewCoordinatesIfValid,
        showDialog = showDialog,
        clearNotification = vm::clearNotification
    )
}

/**
 * Stateless version that takes every value and callback as a parameter, so it can be driven
 * without a VM.
 */
@Composable
fun _EditTurbineLocation(modifier: Modifier,
                         latitude: String,
                         longitude: String,
                         notificationText: String?,
                         notificationColor: Color?,
                         isDialogOpen: Boolean,
                         canEditTurbine: Boolean,
                         onLatitudeChange: (String) -> Unit,
                         onLongitudeChange: (String) -> Unit,
                         fillWithDroneLocation: () -> Unit,
                         applyNewCoordinatesIfValid: () -> Boolean,
                         showDialog: (Boolean) -> Unit,
                         clearNotification: () -> Unit
) {
    val painter = painterResource(id = R.drawable.edit_location)
    // The click always calls showDialog(true), even when canEditTurbine is false. The dialog then
    // opens with read-only fields.
    IconButton(
        onClick = { showDialog(true) },
        modifier = modifier
    ) {
        Image(
            painter = painter,
            contentDescription = "editLocation",
            modifier = Modifier.width(20.dp),
            colorFilter = ColorFilter.tint(if (canEditTurbine) Color.White else Color.LightGray)
        )
    }
    // The dialog is in composition only while isDialogOpen is true. When the caller sets it to
    // false, the dialog is removed, and it is rebuilt from the current VM values the next time it
    // opens.
    if (isDialogOpen) EditTurbineDialog(
        latitude = latitude,
        longitude = longitude,
        notificationText = notificationText,
        notificationColor = notificationColor,
        canEditTurbine = canEditTurbine,
        onLatitudeChange = onLatitudeChange,
        onLongitudeChange = onLongitudeChange,
        fillWithDroneLocation = fillWithDroneLocation,
        applyNewCoordinatesIfValid = applyNewCoordinatesIfValid,
        showDialog = showDialog,
        clearNotification = clearNotification
    )
}

@Composable
fun EditTurbineDialog(latitude: String, longitude: String, notificationText: String?, notificationColor: Color?,
                      canEditTurbine: Boolean, onLatitudeChange: (String) -> Unit, onLongitudeChange: (String) -> Unit,
                      fillWithDroneLocation: () -> Unit, applyNewCoordinatesIfValid: () -> Boolean,
                      showDialog: (Boolean) -> Unit, clearNotification: () -> Unit) {
    // A dismiss request, from a back press or a tap outside the dialog, closes it and also clears
    // the notification, so an old message is not shown when the dialog reopens.
    Dialog(onDismissRequest = {
        showDialog(false)
        clearNotification()
    }) {
        // clearNotification is not passed further down, so only the dismiss path above clears the
        // message.
        DisplayContentDialog(
            latitude = latitude,
            longitude = longitude,
            notificationText = notificationText,
            notificationColor = notificationColor,
            canEditTurbine = canEditTurbine,
            onLatitudeChange = onLatitudeChange,
            onLongitudeChange = onLongitudeChange,
            fillWithDroneLocation = fillWithDroneLocation,
            applyNewCoordinatesIfValid = applyNewCoordinatesIfValid,
            showDialog = showDialog
        )
    }
}

@Composable
fun DisplayContentDialog(latitude: String, longitude: String, notificationText: String?, notificationColor: Color?,
                         canEditTurbine: Boolean, onLatitudeChange: (String) -> Unit, onLongitudeChange: (String) -> Unit,
                         fillWithDroneLocation: () -> Unit, applyNewCoordinatesIfValid: () -> Boolean,
                         showDialog: (Boolean) -> Unit) {

    // The card has a fixed width of 300dp, and the coordinate content is laid out inside it.
    DialogCard(
        modifier = Modifier.width(300.dp),
    ) {
            EditCoordinatesTab(
                latitude = latitude,
                longitude = longitude,
                notificationText = notificationText,
                notificationColor = notificationColor,
                canEditTurbine = canEditTurbine,
                onLatitudeChange = onLatitudeChange,
                onLongitudeChange = onLongitudeChange,
                fillWithDroneLocation = fillWithDroneLocation,
                applyNewCoordinatesIfValid = applyNewCoordinatesIfValid,
                showDialog = showDialog,
            )
    }
}

@Composable
fun EditCoordinatesTab(latitude: String, longitude: String, notificationText: String?, notificationColor: Color?,
                       canEditTurbine: Boolean, onLatitudeChange: (String) -> Unit, onLongitudeChange: (String) -> Unit,
                       fillWithDroneLocation: () -> Unit, applyNewCoordinatesIfValid: () -> Boolean,
                       showDialog: (Boolean) -> Unit) {

    Title(title = "Turbine coordinates")
    Information(information = "You can edit coordinates only once.")
    Spacer(modifier = Modifier.height(10.dp))
    // The two coordinate fields are read-only whenever canEditTurbine is false.
    PromptFieldCoordinates(
        latitude = latitude,
        longitude = longitude,
        canEditTurbine = canEditTurbine,
        onLatitudeChange = onLatitudeChange,
        onLongitudeChange = onLongitudeChange
    )
    // This slot keeps its fixed height even when there is no message, so the controls below do not
    // move when a notification appears or clears.
    NotificationInfo(
        notification = notificationText,
        color = notificationColor,
    )
    // The click is wrapped in a new lambda, so fillWithDroneLocation's own signature does not
    // matter to AutoFillButton.
    AutoFillButton(
        canEdit = canEditTurbine,
        onAutoFillClick = { fillWithDroneLocation() }
    )
    // enabled is the negation of canEditTurbine. onClose only calls showDialog(false) and does not
    // clear the notification, unlike the dismiss path in EditTurbineDialog.
    SliderValidationAnimation(
        enabled = !canEditTurbine,
        onSlide = applyNewCoordinatesIfValid,
        onClose = { showDialog(false) },
        heightBox = 50.dp
    )
}

@Composable
fun Title(title: String) {
    Text(
        text = title,
        modifier = Modifier.fillMaxWidth(),
        color = Color.Black,
        style = rowTitle
    )
}

@Composable
fun Information(information: String) {
    Text(
        text = information,
        modifier = Modifier.fillMaxWidth(),
        color = Color.Gray,
        style = dialogInformation,
        textAlign = TextAlign.Start
    )
}

/**
 * Both fields are controlled: each keystroke sends the raw string to the VM callback, and the text
 * shown is whatever the VM then reports back. If the VM rejects a change, the field keeps its
 * previous text.
 */
@Composable
fun PromptFieldCoordinates(latitude: String, longitude: String, canEditTurbine: Boolean,
                           onLatitudeChange: (String) -> Unit, onLongitudeChange: (String) -> Unit) {
    PromptField(
        value = latitude,
        label = "Latitude",
        readOnly = !canEditTurbine,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Decimal,
            imeAction = ImeAction.Next
        ),
        onValueChange = { onLatitudeChange(it) }
    )
    Spacer(modifier = Modifier.height(2.dp))
    PromptField(
        value = longitude,
        label = "Longitude",
        readOnly = !canEditTurbine,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Decimal,
            imeAction = ImeAction.Done
        ),
        onValueChange = { onLongitudeChange(it) }
    )
}

@Composable
fun NotificationInfo(notification: String?, color: Color?,
                     modifier: Modifier = Modifier) {
    // The fixed 30dp height reserves the space whether or not a message is shown.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(30.dp),
        contentAlignment = Alignment.TopStart) {
        // The text is drawn only when both the message and its color are set. If either one is
        // null, the box stays empty.
        if (notification != null && color != null) {
            Text(
                text = notification,
                modifier = Modifier
                    .align(Alignment.Center),
                color = color,
                fontSize = 14.sp,
                style = TextStyle(fontStyle = FontStyle.Italic),
            )
        }
    }
}

@Composable
fun AutoFillButton(canEdit: Boolean, onAutoFillClick: () -> Unit) {
    // This 40dp outer box keeps its size while the button fades out, so the slider below does not
    // jump upward.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Only an exit animation is given here, so showing the button uses AnimatedVisibility's
        // default enter transition.
        AnimatedVisibility(
            visible = canEdit,
            exit = fadeOut()
        ) {
            TextButton(
                onClick = onAutoFillClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp),
                enabled = canEdit
            ) {
                Text(
                    text = "Use drone coordinate",
                    modifier = Modifier
                        .fillMaxWidth(),
                    color = infoColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
