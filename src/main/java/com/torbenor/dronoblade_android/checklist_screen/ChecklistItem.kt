package com.torbenor.dronoblade_android.checklist_screen

/**
 * Represents a single item in the checklist, with an optional tooltip.
 */
data class ChecklistItem(
    val name: String,
    val value: String,
    val level: WarningLevel,
    val toolTip: ToolTip? = null // Tooltip associated with this checklist entry
) {
    // A tooltip is only shown when one exists and the level is not OK.
    fun shouldShowTooltip(): Boolean {
        // An item at OK level never shows a tooltip, even with one attached.
        return toolTip != null && level != WarningLevel.OK
    }
}
