/*
 * Renders the lazy-list row at an index by fetching that checklist item and drawing it with
 * CheckListItemIcon.
 */
package com.torbenor.dronoblade_android.checklist_screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ChecklistViewItemContent(private val items: List<ChecklistItem>) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        val item = items.get(index)
        CheckListItemIcon(item)
    }
}
