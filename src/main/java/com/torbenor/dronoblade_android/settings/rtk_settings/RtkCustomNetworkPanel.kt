/*
 * Shows a form for a custom network RTK caster and gives the edited values to the caller when the
 * connect button is pressed. Five remembered states hold the address, port, username, password and
 * mount point. Each PromptField shows one state and writes edits back into it. The states read
 * networkRtkSettings only on first composition because remember has no keys, so a later change to
 * that parameter does not reset the fields. The connect callback passed to ButtonsRtk reads the
 * current states and gives a built settings object to onSaveRtkSettings.
 */
package com.torbenor.dronoblade_android.settings.rtk_settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import com.torbenor.droneinterface.NetworkManager
import com.torbenor.droneinterface.iRtkManager
import com.torbenor.ui_widgets.ui_common.PromptField

/**
 * This function never reads rtkStatus; it passes the value on to ButtonsRtk unchanged.
 */
@Composable
fun CustomNetworkPanel(
    rtkEnabled: Boolean?,
    rtkStatus: iRtkManager.RtkStatus?,
    networkRtkSettings: NetworkManager.NetworkRtkSettings?,
    onSaveRtkSettings: (NetworkManager.NetworkRtkSettings) -> Unit
) {

    // Fields start from the saved settings, or from the default caster when none are saved
    val address = remember { mutableStateOf(networkRtkSettings?.address ?: "caster.centipede.fr")}
    val port = remember { mutableStateOf(networkRtkSettings?.port ?: 2101) }
    val username = remember { mutableStateOf(networkRtkSettings?.username ?: "centipede")}
    val password = remember { mutableStateOf(networkRtkSettings?.password ?: "centipede")}
    val mount = remember { mutableStateOf(networkRtkSettings?.mount ?: "NEAR")}

    Spacer(modifier = Modifier.height(16.dp))

    // The onValueChange lambdas are remembered without keys. They capture MutableState objects
    // that are themselves remembered, so one lambda stays valid across recompositions.
    PromptField(
        value = address.value,
        label = "Server Address",
        readOnly = false,
        keyboardOptions = KeyboardOptions(
            autoCorrectEnabled = false,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next
        ),
        onValueChange = remember { { address.value = it } }
    )

    Spacer(modifier = Modifier.height(8.dp))

    // The port is stored as an Int and shown with toString. Leading zeros are dropped, so "0080"
    // shows as "80". Deleting the last digit leaves the old value, because "" fails to parse. A
    // number too large for an Int is rejected the same way.
    PromptField(
        value = port.value.toString(),
        label = "Port",
        readOnly = false,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Next
        ),
        onValueChange = remember {
            { value ->
                // Input that is not a whole number is ignored
                value.toIntOrNull()?.let { numericValue ->
                    port.value = numericValue
                }
            }
        }
    )


    Spacer(modifier = Modifier.height(8.dp))

    PromptField(
        value = username.value,
        label = "Username",
        readOnly = false,
        keyboardOptions = KeyboardOptions(
            autoCorrectEnabled = false,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next
        ),
        onValueChange = remember { { username.value = it } }
    )

    Spacer(modifier = Modifier.height(8.dp))

    // The mask only changes what is displayed; the password state and the saved settings hold the
    // plain text.
    PromptField(
        value = password.value,
        label = "Password",
        readOnly = false,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Password,
            imeAction = ImeAction.Next
        ),
        onValueChange = remember { { password.value = it } }
    )

    Spacer(modifier = Modifier.height(8.dp))

    // Characters capitalization is only a hint to the soft keyboard, so lowercase input still
    // reaches mount unchanged.
    PromptField(
        value = mount.value,
        label = "Mount Point",
        readOnly = false,
        keyboardOptions = KeyboardOptions(
            autoCorrectEnabled = false,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Done,
            capitalization = KeyboardCapitalization.Characters
        ),
        onValueChange = remember { { mount.value = it } }
    )

    Spacer(modifier = Modifier.height(16.dp))

    // rtkEnabled == true treats a null value as disabled, the same as false.
    ButtonsRtk(
        enabled = rtkEnabled == true,
        rtkStatus = rtkStatus,
        onConnectRtkSettings =
            remember(onSaveRtkSettings, networkRtkSettings) {
                {
                    // The lambda is rebuilt when onSaveRtkSettings or networkRtkSettings changes,
                    // but it reads the field states at click time, so it always sends the latest
                    // edits. With saved settings, copy keeps their other properties. Without them,
                    // a new object is built from only these five values.
                    val settings =
                        networkRtkSettings?.copy(
                            address = address.value,
                            port = port.value,
                            username = username.value,
                            password = password.value,
                            mount = mount.value
                        )
                            ?: NetworkManager.NetworkRtkSettings(
                                address = address.value,
                                port = port.value,
                                username = username.value,
                                password = password.value,
                                mount = mount.value
                            )
                    onSaveRtkSettings(settings)
                }
            }
    )

}
