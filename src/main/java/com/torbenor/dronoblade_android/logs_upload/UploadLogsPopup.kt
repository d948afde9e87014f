/*
 * A dialog for exporting logs over a chosen date range. The public entry reads upload status from
 * a view model and turns its methods into callbacks. It passes those to a stateless overload,
 * which previews also call directly. That overload shows a date-range form while the status is
 * UploadNotStarted and a progress view for any other status. The form keeps two text date fields,
 * validated by checkInput with the shared formatter. Upload is enabled only once both fields hold
 * parsed dates.
 */
package com.torbenor.dronoblade_android.logs_upload

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torbenor.core.UploadLogsManager
import com.torbenor.ui_widgets.ui_common.InformationAlertDialog
import com.torbenor.ui_widgets.ui_common.PromptField
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Shared by checkInput, DatePicker parsing and initial field text; the pattern always formats to
 * 10 characters, which checkInput's length checks rely on.
 */
private val formatter: SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)

@Composable
fun UploadLogsPopup(
    vm: UploadLogsVM = viewModel(factory = UploadLogsVM.factory),
    onDismissRequest: () -> Unit
) {
    // UploadNotStarted is the initial value until the flow emits, so the form is what appears
    // first.
    val uploadStatus = vm.uploadStatus.collectAsState(UploadNotStarted)
    // Remembered lambdas keyed on vm (and context below) keep the same callback instances across
    // recompositions instead of new ones each pass.
    val reset = remember(vm) { { vm.reset() } }
    val context = LocalContext.current.applicationContext
    UploadLogsPopup(
        uploadStatus.value,
        remember(vm, context) { { from: Date, to: Date -> vm.startExport(from, to, context) } },
        onDismissRequest,
        reset
    )
}

@Composable
internal fun UploadLogsPopup(
    status: UploadStatus,
    onExport: (Date, Date) -> Unit,
    onDismissRequest: () -> Unit,
    reset: () -> Unit
) {
    InformationAlertDialog(
        "Export Logs",
        content = {
            if (status is UploadNotStarted) {
                UploadForm(onExport)
            } else {
                UploadProgressView(status, reset)
            }
        },
        onDismiss = onDismissRequest
    )
}

@Composable
fun UploadForm(onExport: (Date, Date) -> Unit) {
    // The range lives only in the form's remembered state, so it is discarded when the form leaves
    // composition on a status change and starts empty if the form returns.
    val dateRange = remember { mutableStateOf(DateRange(null, null)) }
    val start = dateRange.value.start
    val end = dateRange.value.end
    val buttonEnabled = start != null && end != null
    // Truncating difference in whole days, e.g. 01/03/2024 to 05/03/2024 (both midnight) gives 4;
    // it is negative when end precedes start.
    val daysDiff =
        if (start == null || end == null) null
        else TimeUnit.DAYS.convert((end.time - start.time), TimeUnit.MILLISECONDS)
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(if (daysDiff == null) "Choose a period to export logs" else "Selected $daysDiff days")

        DateRangePicker(
            range = dateRange.value,
            onRangeChange = { dateRange.value = it }
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            TextButton(
                onClick = { onExport(start!!, end!!) },
                enabled = buttonEnabled,
                content = {
                    Text("Upload")
                }
            )
        }
    }
}

@Composable
fun DateRangePicker(
    range: DateRange,
    onRangeChange: (DateRange) -> Unit
) {
    Row(
        horizontalArrangement = Arrangement.Start,
    ) {
        // Each field rebuilds the whole DateRange, keeping the other end from the current range.
        DatePicker(
            date = range.start,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            modifier = Modifier.weight(1f),
            onDateChange = {
                onRangeChange(DateRange(it, range.end))
            })
        Spacer(Modifier.width(5.dp))
        DatePicker(
            date = range.end,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            modifier = Modifier.weight(1f),
            onDateChange = {
                onRangeChange(DateRange(range.start, it))
            })
    }
}

@Composable
fun DatePicker(
    date: Date?,
    keyboardOptions: KeyboardOptions,
    modifier: Modifier = Modifier,
    onDateChange: (Date?) -> Unit
) {
    // Remembered without a key, so the typed text stays the field's own state and later changes to
    // the date parameter do not rewrite it.
    val input = remember { mutableStateOf(if (date == null) "" else formatter.format(date)) }
    val errorText = remember { mutableStateOf<String?>(null) }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        PromptField(
            value = input.value,
            label = "dd/mm/yyyy",
            onValueChange = {
                input.value = it
                val newDate: Date? = when (checkInput(it)) {
                    DateFormat.GOOD -> {
                        errorText.value = null
                        formatter.parse(input.value)
                    }

                    DateFormat.WRONG_FORMAT -> {
                        errorText.value = "Wrong format"
                        null
                    }

                    // Partial input is not flagged as an error while the user is still typing, but
                    // it still yields no date.
                    DateFormat.TOO_SHORT -> {
                        errorText.value = null
                        null
                    }
                }
                onDateChange(newDate)
            },
            keyboardOptions = keyboardOptions,
            readOnly = false
        )
        errorText.value?.let { Text(it, color = Color.Red) }
    }
}

/**
 * Only exactly 10 characters are parsed: "1/3/2024" is TOO_SHORT even if the formatter could read
 * it, "01/03/20245" is WRONG_FORMAT, and any parse exception also maps to WRONG_FORMAT.
 */
fun checkInput(input: String): DateFormat {
    if (input.length > 10)
        return DateFormat.WRONG_FORMAT

    if (input.length < 10)
        return DateFormat.TOO_SHORT

    try {
        formatter.parse(input)
        return DateFormat.GOOD
    } catch (e: Exception) {
        return DateFormat.WRONG_FORMAT
    }
}

@Composable
fun UploadProgressView(status: UploadStatus, reset: () -> Unit) {
    if (status is UploadInProgress) {
        // The in-progress status carries the date currently being exported, shown with the
        // manager's own formatter rather than this file's.
        val text = UploadLogsManager.datetimeFormatter.format(status.curentDate)
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("Exporting $text", modifier = Modifier.padding(bottom = 14.dp))
            CircularProgressIndicator()
        }
    } else if (status is UploadFinished) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("Finished uploading")
            // OK calls reset, the one action offered after a finished upload.
            TextButton(onClick = { reset() }, contentPadding = PaddingValues(0.dp), content = {
                Text("OK")
            })
        }
    } else if (status is UploadFailed) {
        // A failure shows only the error text with no button, so leaving it depends on the
        // dialog's dismiss callback.
        Text("Failed: ${status.error}")
    }
}

@Preview
@Composable
fun UploadLogsPopup_Preview() {
    val showDialog = remember { mutableStateOf(true) }
    if (showDialog.value)
        // A local flag lets the preview dialog be dismissed, while no-op callbacks stand in for
        // the view model.
        Dialog(onDismissRequest = { showDialog.value = false }) {
            UploadLogsPopup(UploadNotStarted, { _, _ -> }, {}, {})
        }
}

@Preview
@Composable
fun UploadProgressView_Preview() {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Uses the current time as the date being exported.
        UploadProgressView(UploadInProgress(Date()), {})
    }
}

@Preview
@Composable
fun UploadFinished_Preview() {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        UploadProgressView(UploadFinished, {})
    }
}
