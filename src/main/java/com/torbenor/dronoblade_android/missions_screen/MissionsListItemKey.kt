package com.torbenor.dronoblade_android.missions_screen

/** Returns the key of the list item at the given index. */
class MissionsListItemKey(
    private val key: (MissionsAndSelections) -> Any,
    private val items: List<MissionsAndSelections>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException for an index outside items; keys are never null.
     */
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
