package com.torbenor.dronoblade_android.missions_screen

/** Returns the content type of the list item at the given index. */
class MissionsListItemContentType(
    private val contentType: (MissionsAndSelections) -> Any?,
    private val items: List<MissionsAndSelections>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException for an index outside items; the content type may be null.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
