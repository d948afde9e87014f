/*
 * Turns each list of health messages into one HMS checklist row. The row's level is the highest
 * level mapped from the messages. Its tooltip joins all messages into a single styled text.
 */
package com.torbenor.dronoblade_android.checklist_screen

import androidx.compose.ui.text.buildAnnotatedString
import com.torbenor.droneinterface.HealthInfo
import com.torbenor.dronoblade_android.theme.code
import com.torbenor.dronoblade_android.theme.description
import com.torbenor.dronoblade_android.theme.divider
import com.torbenor.dronoblade_android.theme.spacer
import com.torbenor.dronoblade_android.theme.title
import kotlinx.coroutines.flow.FlowCollector

class HealthInfoChecklistCollector(
    private val collector: FlowCollector<ChecklistItem?>,
) : FlowCollector<List<HealthInfo>> {

    override suspend fun emit(value: List<HealthInfo>) {

        // Mapped levels are compared by their natural order. An empty list gives null, which falls
        // to the OK branch below.
        val maxLevel = value.maxOfOrNull { with(ChecklistVM) { it.level.toLevel() } }

        // Only ERROR and WARNING are kept as they are; any other maximum, and null, is reported as
        // OK.
        val (message, warningLevel) = when (maxLevel) {
            WarningLevel.ERROR -> "Error" to WarningLevel.ERROR
            WarningLevel.WARNING -> "Be cautious" to WarningLevel.WARNING
            else -> "Everything is good" to WarningLevel.OK
        }

        val item = ChecklistItem(
            name = "DJI Pilot HMS",
            value = message,
            level = warningLevel,
            toolTip = value
                .mapIndexed { index, it ->
                    buildAnnotatedString {

                        title { append(it.title) }
                        description { append(it.description) }
                        code { append(it.code) }

                        // Entries are separated by dividers, and the last one ends with a spacer.
                        // For example, three messages give divider, divider, spacer.
                        if (index < value.size - 1) {
                            divider()
                        } else {
                            spacer()
                        }
                    }
                }
                .reduceOrNull { acc, it -> acc + it }
                ?.let {
                    ToolTip(
                        title = "HMS Error",
                        description = it
                    )
                }
        )

        collector.emit(item)
    }
}
