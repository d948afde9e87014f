/*
 * Asks the user to re-enter the password for the shown account and returns the outcome through a
 * single callback. Confirming passes the typed password, possibly empty, and cancelling passes
 * null. The password exists only in this composable's remembered state. The caller must act on
 * onFinished, including deciding when to stop showing the popup.
 */
package com.torbenor.dronoblade_android.campaigns_screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import com.torbenor.core.database.UserEntity
import com.torbenor.dronoblade_android.theme.DronobladeTheme
import com.torbenor.ui_widgets.ui_common.InformationAlertDialog
import com.torbenor.ui_widgets.ui_common.PromptField

@Composable
fun RefreshPopup(
    user: UserEntity,
    onFinished: (String?) -> Unit,
) {
    // Starts empty each time the popup enters composition. remember keeps the typed text across
    // recompositions, and the text is dropped once the popup leaves composition.
    val password = remember{ mutableStateOf("") }
    InformationAlertDialog(
        title = "Refresh Needed",
        content = {
            Column(
                verticalArrangement = Arrangement.SpaceAround,
                horizontalAlignment = Alignment.Start
            ) {
                Text(user.email)
                // PasswordVisualTransformation masks the input, and the keyboard gets the password
                // type with a Done action. Each edit is written into password, so onConfirm always
                // reads the latest text.
                PromptField(
                    value = password.value,
                    label = "Password",
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done
                    ),
                    onValueChange = {
                        password.value=it
                    }
                )
            }
        },
        onConfirmText = "Refresh",
        onDismissText = "Cancel",
        onDismiss = {onFinished(null)},
        onConfirm = {onFinished(password.value)}
    )
}


@Preview
@Composable
fun RefreshPopup_Preview() {
    DronobladeTheme {
        // onFinished discards its argument here, so Refresh and Cancel have no effect in the
        // preview.
        RefreshPopup(
            user = UserEntity(
                uid = -1,
                email = "example@email.com", authToken = "", csrfToken = "", refreshToken = ""
            ),
            onFinished = {}
        )
    }
}
