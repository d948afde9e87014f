/*
 * Wraps Material's OutlinedTextField with a text label and a background that shows whether the
 * field is read-only. The value, change callback, line mode, visual transformation and keyboard
 * settings pass straight through. The caller owns the text: the field shows only the value it is
 * given and reports edits through onValueChange.
 */
package com.torbenor.ui_widgets.ui_common

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.VisualTransformation

@Composable
fun PromptField(value: String,
                label: String,
                readOnly: Boolean = false,
                singleLine: Boolean = false,
                visualTransformation: VisualTransformation = VisualTransformation.None,
                keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
                keyboardActions: KeyboardActions = KeyboardActions.Default,
                onValueChange: (String) -> Unit){
    // Read-only fields get light gray at 30% alpha so they stand apart from editable ones.
    // Editable fields stay transparent over whatever lies behind them.
    val bgColor = if(readOnly)Color.LightGray.copy(alpha = 0.3f) else Color.Transparent
    OutlinedTextField(value = value,
        readOnly = readOnly,
        singleLine = singleLine,
        label = { Text(label) },
        onValueChange = onValueChange,
        colors = TextFieldDefaults.outlinedTextFieldColors(
            backgroundColor = bgColor,
        ),
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions
    )
}
