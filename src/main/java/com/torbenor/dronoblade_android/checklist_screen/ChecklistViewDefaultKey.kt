/*
 * Ignores its argument and returns null for every input, so no explicit key results.
 */
package com.torbenor.dronoblade_android.checklist_screen

internal object ChecklistViewDefaultKey:
    kotlin.jvm.functions.Function1<@kotlin.ParameterName(name = "it")
Any?, java.lang.Void?> {
    override fun invoke(p1: Any?): Void? {
        return null
    }
}
