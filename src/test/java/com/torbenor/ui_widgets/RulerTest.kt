package com.torbenor.ui_widgets

import com.torbenor.ui_widgets.ui_common.graduations
import com.torbenor.ui_widgets.ui_common.mapValue
import com.torbenor.ui_widgets.ui_common.marbleOpacity
import org.junit.Assert.assertEquals
import org.junit.Test

class RulerTest {
    @Test
    fun graduationsCoverTheVisibleSpanOnly() {
        assertEquals(listOf(-30.0, -20.0, -10.0, 0.0, 10.0, 20.0, 30.0, 40.0, 50.0), graduations(12.0))
        assertEquals(listOf(-5.0, 0.0, 5.0), graduations(-1.0, graduation = 5.0, width = 12.0))
        assertEquals(emptyList<Double>(), graduations(15.0, graduation = 10.0, width = 4.0))
    }

    @Test
    fun valuesMapOntoTheRulerLength() {
        // Horizontal ruler: center 12, width 90 on 900 px.
        assertEquals(630.0, mapValue(30.0, -33.0, 57.0, 0.0, 900.0), 1e-9)
        assertEquals(450.0, mapValue(12.0, -33.0, 57.0, 0.0, 900.0), 1e-9)
        // Vertical ruler maps onto a reversed range, so higher values sit nearer the top.
        assertEquals(270.0, mapValue(30.0, -33.0, 57.0, 900.0, 0.0), 1e-9)
        // Values outside the span extrapolate past the ends.
        assertEquals(-100.0, mapValue(-43.0, -33.0, 57.0, 0.0, 900.0), 1e-9)
    }

    @Test
    fun marbleFadesAtBothEdges() {
        assertEquals(0.25f, marbleOpacity(400, 5.0), 1e-6f)
        assertEquals(0.5f, marbleOpacity(400, 390.0), 1e-6f)
        assertEquals(1f, marbleOpacity(400, 200.0), 1e-6f)
        assertEquals(0f, marbleOpacity(400, -10.0), 1e-6f)
        assertEquals(0f, marbleOpacity(400, 420.0), 1e-6f)
    }
}
