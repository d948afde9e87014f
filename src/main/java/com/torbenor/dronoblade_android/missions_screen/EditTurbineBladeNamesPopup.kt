/*
 * Shows a white-tinted icon button that opens a dialog for editing the three blade names of a
 * turbine. The button keeps a remembered `showDialog` flag and composes `EditBladesNameDialog`
 * only while that flag is set and the entity is non-null. The dialog wraps `EditBladeNameTab` in a
 * `DialogCard`. The tab holds three local name states seeded from the entity's edited names and
 * passes them to `PromptFieldNames` to render. Its buttons send the names to the caller's
 * `updateTurbineBladeName` callback, always in first, second, third order.
 */
package com.torbenor.dronoblade_android.missions_screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Card
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.torbenor.core.database.TurbineEntity
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.missions_screen.edit_turbine_location.Title
import com.torbenor.dronoblade_android.theme.dialogShape
import com.torbenor.dronoblade_android.theme.primaryDark
import com.torbenor.dronoblade_android.theme.DronobladeTheme
import com.torbenor.ui_widgets.ui_common.PromptField

@Composable
fun EditBladesNameButton(
    entity: TurbineEntity?,
    updateTurbineBladeName: (String?, String?, String?) -> Unit,
    modifier: Modifier = Modifier.size(30.dp)
) {
    // The flag is set by the icon click and cleared only through the `onDismiss` lambda handed to
    // the dialog.
    var showDialog by remember { mutableStateOf(false) }

    val editBladeNameDrawable: Painter =
        painterResource(R.drawable.edit_bladename)
    IconButton(
        onClick = { showDialog = true },
        modifier = modifier
    ) {
        Image(
            painter = editBladeNameDrawable,
            contentDescription = "editBladesName",
            modifier = Modifier
                .width(20.dp),
            colorFilter = ColorFilter.tint(Color.White)
        )
    }

    // While `entity` is null, a click still sets the flag but no dialog is composed.
    if (showDialog && entity != null) {
        EditBladesNameDialog(
            turbineEntity = entity,
            onDismiss = { showDialog = false },
            updateTurbineBladeName = updateTurbineBladeName
        )
    }

}

@Composable
fun EditBladesNameDialog(
    turbineEntity: TurbineEntity,
    updateTurbineBladeName: (String?, String?, String?) -> Unit,
    onDismiss: () -> Unit
) {
    // Dismissing by back press or an outside tap calls only `onDismiss`, so unsaved field edits
    // are dropped.
    Dialog(onDismissRequest = onDismiss) {
        DialogCard(modifier = Modifier.width(300.dp)){
                EditBladeNameTab(
                    "Edit blade names",
                    turbine = turbineEntity,
                    updateTurbineBladeName,
                    onDismiss
                )
            }

    }
}

/**
 * The three name states live here, so each field's edits stay local until Reset or Edit pushes
 * them through `updateTurbineBladeName`.
 */
@Composable
fun EditBladeNameTab(
    title: String,
    turbine: TurbineEntity,
    updateTurbineBladeName: (String?, String?, String?) -> Unit,
    onDismiss: () -> Unit
) {
    // `remember` has no keys, so the fields are seeded only when the dialog enters composition;
    // because closing the dialog removes it, each reopening reads the entity again.
    var newFirstBladeName by remember { mutableStateOf(turbine.editedFirstBladeName) }
    var newSecondBladeName by remember { mutableStateOf(turbine.editedSecondBladeName) }
    var newThirdBladeName by remember { mutableStateOf(turbine.editedThirdBladeName) }

    Title(title)
    Spacer(Modifier.height(15.dp))
    PromptFieldNames(
        turbine,
        newFirstBladeName = newFirstBladeName,
        newSecondBladeName = newSecondBladeName,
        newThirdBladeName = newThirdBladeName,
        onFirstBladeNameChange = { newFirstBladeName = it },
        onSecondBladeNameChange = { newSecondBladeName = it },
        onThirdBladeNameChange = { newThirdBladeName = it }
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(80.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Bottom
    ) {
        // Reset clears the fields and sends three nulls at once, yet leaves the dialog open, so
        // the user can type new names and then press Edit.
        ButtonDialog(
            "Reset",
            FontWeight.Normal,
            {
                newFirstBladeName = null
                newSecondBladeName = null
                newThirdBladeName = null
                updateTurbineBladeName(null, null, null)
            }
        )
        ButtonDialog(
            "Edit",
            FontWeight.Bold,
            {
                // An emptied field arrives here as null, not "", because `PromptFieldNames` maps
                // empty input to null; for example, clearing only the second field sends (first,
                // null, third).
                updateTurbineBladeName(newFirstBladeName, newSecondBladeName, newThirdBladeName)
                // The dialog closes only after the callback has been given the names.
                onDismiss()
            }
        )
    }
}

@Composable
fun ButtonDialog(
    text: String,
    fontWeight: FontWeight,
    onClick: () -> Unit
) {
    TextButton(onClick = onClick) {
        Text(
            text = text,
            color = primaryDark,
            fontSize = 16.sp,
            fontWeight = fontWeight,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun PromptFieldNames(
    entity: TurbineEntity,
    newFirstBladeName: String?,
    newSecondBladeName: String?,
    newThirdBladeName: String?,
    onFirstBladeNameChange: (String?) -> Unit,
    onSecondBladeNameChange: (String?) -> Unit,
    onThirdBladeNameChange: (String?) -> Unit
) {
    // Each Triple bundles the current value, the label text and the change handler, so one loop
    // renders the fields in the same first, second, third order as the callback arguments.
    listOf(
        Triple(
            newFirstBladeName,
            entity.firstBladeName(),
            onFirstBladeNameChange
        ),
        Triple(
            newSecondBladeName,
            entity.secondBladeName(),
            onSecondBladeNameChange
        ),
        Triple(
            newThirdBladeName,
            entity.thirdBladeName(),
            onThirdBladeNameChange
        )
    ).forEach { (newBladeName, oldBladeName, onDataChange) ->
        PromptField(
            value = newBladeName ?: "",
            label = oldBladeName,
            onValueChange = {
                // An emptied field clears the edited name
                onDataChange(if (it.isEmpty()) null else it)
            },
            keyboardOptions = KeyboardOptions(
                autoCorrectEnabled = false,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done,
            )
        )
        // A 2 dp gap follows each field, including the last, before the button row.
        Spacer(Modifier.height(2.dp))
    }
}

/**
 * Provides the shared card frame: the `dialogShape` shape, 10 dp elevation and padded,
 * horizontally centred column content, with the caller setting the width through `modifier`.
 */
@Composable
fun DialogCard(
    modifier: Modifier,
    displayTab: (@Composable () -> Unit)
) {
    Card(
        modifier = modifier,
        shape = dialogShape,
        elevation = 10.dp
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            displayTab()
        }
    }
}

@Preview
@Composable
fun DisplayDialogBladesNameButton_Preview() {
    DronobladeTheme {
        // Supplies a fixed entity and a no-op callback, so tapping the button in the preview opens
        // the dialog but saves nothing.
        EditBladesNameButton(
            TurbineEntity(1,75, "118", "", false, null, null, null, null, null),
            updateTurbineBladeName = { _, _, _ -> }
        )
    }
}
