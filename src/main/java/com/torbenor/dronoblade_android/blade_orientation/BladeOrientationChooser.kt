/*
 * Builds a Compose panel where each of three blades gets an orientation and can be renamed.
 * BladeOrientationChooser keeps a pending selection in state and turns it into one selected index
 * per blade. It hands a selection callback down to BladeOrientationLayout, which draws three
 * equal-width BladeItems side by side. Each BladeItem stacks a name header, which can switch into
 * a text field, above a segmented control. Orientation picks and name edits only leave this file
 * through the onSelectionChanged and onEditBladeName callbacks.
 */
package com.torbenor.dronoblade_android.blade_orientation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.IconButton
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torbenor.dronoblade_android.missions_screen.SegmentedControl
import com.torbenor.ui_widgets.AppPreviewHorizontal

@Composable
fun BladeOrientationChooser(
    bladeNames: Triple<BladeName, BladeName, BladeName>,
    disabled: Boolean,
    lastSelection: OrientationSelection?,
    onEditBladeName: (pos: BladePosition, newName: BladeName) -> Unit,
    onSelectionChanged: (PendingSelection) -> Unit)
{
    // Keyed on lastSelection and bladeNames, so a new value for either discards local picks and
    // rebuilds the pending selection from the inputs.
    var pendingSelection by remember(lastSelection, bladeNames) { mutableStateOf(PendingSelection.convertToPendingSelection(lastSelection, bladeNames)) }

    // Worked out again on every recomposition, so the controls always show the current
    // pendingSelection.
    val selectedIndices: Triple<Int?, Int?, Int?> = pendingSelection.getSelectedIndices(bladeNames)

    // pendingSelection is a key, so the lambda is rebuilt after each pick; without that key it
    // would keep updating the first selection it captured.
    val onSelection = remember(bladeNames, pendingSelection, onSelectionChanged) {
        {  bladeIndex: Int, newValue: Int ->
            val bladeName = PendingSelection.selectedBladeName(bladeIndex, bladeNames)
            val newSelection = pendingSelection.updateSelection(bladeName, newValue)
            pendingSelection = newSelection
            // Reports the selection just stored, so the caller and the UI see the same value.
            onSelectionChanged(pendingSelection)
        }
    }
    BladeOrientationLayout(bladeNames, selectedIndices, disabled, onSelection, onEditBladeName)
}

@Composable
private fun BladeOrientationLayout(
    bladeNames: Triple<BladeName, BladeName, BladeName>,
    selectedIndices: Triple<Int?, Int?, Int?>,
    disabled: Boolean,
    onSelection: (blade: Int, newValue: Int) -> Unit,
    onEditBladeName: (pos: BladePosition, newName: BladeName) -> Unit){
    // Holds at most one blade index, so only one name can be edited at a time; null means no blade
    // is being edited.
    var editingBladeIndex by remember { mutableStateOf<Int?>(null) }

    val focusManager = LocalFocusManager.current
    Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // For each blade, its own entry is dropped from selectedIndices and the rest decide which
        // segments are blocked. For example, with selections (0, null, 2) and bladeIndex 1, the
        // remaining entries are [0, 2], giving [true, false, true].
        for ((bladeIndex, bladeName) in bladeNames.toList().withIndex()){

            // An orientation is disabled for this blade when another blade has already selected it
            val disabledItems = if (disabled) listOf(true, true, true) else List(3) { index ->
                selectedIndices.toList().toMutableList().let { it.removeAt(bladeIndex) ; it.contains(index) }
            }
            // This local val hides the Modifier object for the rest of the loop body. weight(1f)
            // gives each of the three blades an equal share of the Row.
            val Modifier = Modifier
                .weight(1f)
                .padding(8.dp)
            val isEditing = editingBladeIndex == bladeIndex
            val selectedIndex = selectedIndices.toList()[bladeIndex]

            val onStartEditing = remember(bladeIndex) { { editingBladeIndex = bladeIndex } }
            // Turns the loop index back into a BladePosition and throws if fromIndex gives none.
            // The new name is reported first, then editing ends, which closes the text field.
            val onFinishEditing = remember(onEditBladeName, bladeIndex) { { newName: BladeName ->
                val pos = BladePosition.fromIndex(bladeIndex) ?: throw RuntimeException("Wrong index: $bladeIndex")
                onEditBladeName(pos, newName)
                editingBladeIndex = null
            }}

            // Fixes bladeIndex into a one-argument callback for this blade's segmented control.
            val onSelectionChanged = remember(onSelection, bladeIndex) { { newValue: Int ->
                onSelection(bladeIndex, newValue)
            }}

            BladeItem(
                bladeName,
                isEditing,
                onStartEditing,
                onFinishEditing,
                selectedIndex,
                disabledItems,
                Modifier,
                onSelectionChanged
            )
        }
    }
}

@Composable
private fun BladeItem(
    bladeName: BladeName,
    isEditing: Boolean,
    onStartEditing: () -> Unit,
    onFinishEditing: (newName: BladeName) -> Unit,
    selectedIndex: Int?,
    disabledBladeItems: List<Boolean>,
    modifier: Modifier = Modifier,
    onSelectionChanged: (Int) -> Unit
) {
    // Shows the name above a 10dp gap, with the orientation control below it.
    Column(
        modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    )
    {
        BladeNameItem(
            bladeName,
            isEditing,
            onStartEditing,
            onFinishEditing
        )
        Spacer(Modifier.height(10.dp) )

        SegmentedControlForBladeOrientation(
            disabledBladeItems,
            selectedIndex,
            onSelectionChanged
        )
    }
}

@Composable
private fun BladeNameItem(
    bladeName: BladeName,
    isEditing: Boolean,
    onStartEditing: () -> Unit,
    onFinishEditing: (newName: BladeName) -> Unit
) {
    // One style is shared by the label and the edit field, so the text keeps its size and weight
    // when switching between them.
    val textStyle = LocalTextStyle.current.copy(fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Bottom
    ) {
        if (isEditing) {
            // Starts from the current name with the cursor at the end, so "A-1" puts the cursor at
            // offset 3. The state lives only inside the editing branch, so each new edit starts
            // again from bladeName.
            var value by remember { mutableStateOf(TextFieldValue(text = bladeName.name, selection = TextRange(bladeName.name.length))) }
            val requester = remember { FocusRequester() }

            OutlinedTextField(
                value = value,
                onValueChange = {
                    value = it
                },
                modifier = Modifier.focusRequester(requester),
                readOnly = false,
                textStyle = textStyle,
                isError = false,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { onFinishEditing(BladeName(value.text)) }),
                singleLine = true,
            )
            // The Unit key makes this run once each time the field enters composition, giving it
            // focus so typing can start right away.
            LaunchedEffect(key1 = Unit) {
                requester.requestFocus()
            }
        } else {
            // Matches the 23dp edit button on the other side, so the name stays centred in the
            // row.
            Spacer(modifier = Modifier.size(23.dp))
            Text(
                bladeName.name,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = textStyle
            )
            IconButton(
                onClick = onStartEditing,
                modifier = Modifier
                    .size(23.dp)
                    .padding(5.dp)
            ) {
                EditIcon()
            }
        }
    }
}

@Composable
fun SegmentedControlForBladeOrientation(disabledItems: List<Boolean>, selectedIndex: Int?, onItemSelection: (selectedItemIndex: Int) -> Unit)
{
    // Makes one segment label per BladePosition constant, in declaration order, with only the
    // first letter in upper case; a constant named ABC becomes "Abc". Segment index i therefore
    // stands for values()[i].
    val entries = BladePosition.values().map { it.name.lowercase().replaceFirstChar { char -> char.uppercase() } }

    SegmentedControl(
        items = entries,
        disabledItems = disabledItems,
        onItemSelection = onItemSelection,
        selectedIndex = selectedIndex
    )
}

@AppPreviewHorizontal
@Composable
fun SegmentedControlPage_Preview() {
    // Sample names for the preview only.
    val bladeNames = Triple<BladeName, BladeName, BladeName>(BladeName("A-1"), BladeName("B-2"), BladeName("C-3"))

    // A null lastSelection starts the preview with no orientations chosen, and the callbacks do
    // nothing.
    BladeOrientationChooser(bladeNames, false, null, { _, _ -> }, { _ -> })
}

/**
 * Supplies the icon drawn inside the edit button in BladeNameItem.
 */
@Composable
private fun EditIcon() = ComposableSingletonsBladeOrientationChooser.lambda()
