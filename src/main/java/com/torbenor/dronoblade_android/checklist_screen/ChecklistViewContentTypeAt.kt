/*
 * Adapts a per-item content-type function to an index-based one by applying it to the item at that
 * position.
 */
package com.torbenor.dronoblade_android.checklist_screen

internal class ChecklistViewContentTypeAt(contentType: (ChecklistItem) -> Any?, private val items: List<ChecklistItem>)
    : kotlin.jvm.functions.Function1<Int, Any?> {
    private val contentType: (ChecklistItem) -> Any?
    init
    {
        this.contentType = contentType
    }

    override fun invoke(p1: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException.
        return contentType.invoke(items.get(p1))
    }
}
