/*
 * Turns a per-item key function into an index-based one by applying it to the item at that index.
 */
package com.torbenor.dronoblade_android.checklist_screen

internal class ChecklistViewKeyAt(key: (ChecklistItem) -> Any?, private val items: List<ChecklistItem>)
    : kotlin.jvm.functions.Function1<Int, Any?> {
    private val key: (ChecklistItem) -> Any?
    init
    {
        this.key = key
    }

    override fun invoke(p1: Int): Any? {
        return key.invoke(items.get(p1))
    }
}
