/*
 * Checks the checklist's overall warning level and the RC battery thresholds by feeding fixed
 * one-value flows through WarningLevelOfItems, WarningLevelSkippable and RcBatteryFlow, then
 * reading the first value each emits. No app, database or UI is involved.
 */
package com.torbenor.dronoblade_android.checklist_screen

import com.torbenor.dronoblade_android.checklist_screen.WarningLevel.CRITICAL
import com.torbenor.dronoblade_android.checklist_screen.WarningLevel.ERROR
import com.torbenor.dronoblade_android.checklist_screen.WarningLevel.OK
import com.torbenor.dronoblade_android.checklist_screen.WarningLevel.WARNING
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The checklist's overall level, as the view model computes it from the rows. */
class ChecklistLevelTest {
    /**
     * Turns each level into a row named "row i" and runs the list through WarningLevelOfItems,
     * then WarningLevelSkippable.
     */
    private fun overall(vararg levels: WarningLevel, canSkip: Boolean = false) = runBlocking {
        val rows = levels.mapIndexed { i, level -> ChecklistItem("row $i", "", level) }
        WarningLevelSkippable(WarningLevelOfItems(flowOf(rows)), canSkip).first()
    }

    @Test
    fun overallLevelIsTheHighestRowLevelUnlessTheChecklistMayBeSkipped() {
        assertEquals(OK, overall(OK, OK))
        assertEquals(ERROR, overall(WARNING, ERROR, OK))
        assertEquals(CRITICAL, overall(OK, CRITICAL, ERROR))
        // An empty checklist counts as WARNING, not OK.
        assertEquals(WARNING, overall())
        // A checklist that may be skipped reads OK even with a CRITICAL row.
        assertEquals(OK, overall(CRITICAL, canSkip = true))
    }

    @Test
    fun rcBatteryLevelReadsAPercentage() {
        // 5% gives ERROR, 15% gives WARNING and 80% gives OK.
        fun level(percent: Double) = runBlocking { RcBatteryFlow(flowOf(percent)).first().level }
        assertEquals(listOf(ERROR, WARNING, OK), listOf(level(5.0), level(15.0), level(80.0)))
    }
}
