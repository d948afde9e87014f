/*
 * Exposes ChecklistItem.name as a property reference; get casts its receiver, so any other type
 * throws ClassCastException.
 */
package com.torbenor.dronoblade_android.checklist_screen

import kotlin.jvm.internal.PropertyReference1Impl

internal object ChecklistItemNameReference:
PropertyReference1Impl(ChecklistItem::class.java, "name",
    "getName()Ljava/lang/String;",
0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ChecklistItem).name
    }
}
