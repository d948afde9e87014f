package com.torbenor.dronoblade_android.blade_orientation

/**
 * Blade orientation being edited, where a blade may still lack a position (null)
 */
//This structure supports partial orientations
data class PendingSelection(val mapping: Map<BladeName, BladePosition?>){

    /**
     * Blade names must be in turbine's order
     */
    fun getSelectedIndices(bladeNames: Triple<BladeName, BladeName, BladeName>): Triple<Int?, Int?, Int?> {

        // Each value is the blade's BladePosition ordinal. A blade that has no position, or is
        // absent from the mapping, gives null.
        return Triple(
            mapping.mapValues { (_, pos) -> pos?.ordinal }[bladeNames.first],
            mapping.mapValues { (_, pos) -> pos?.ordinal }[bladeNames.second],
            mapping.mapValues { (_, pos) -> pos?.ordinal }[bladeNames.third]
        )
    }

    /**
     * Sets the selected blade's position (or clears it if it was already selected) and returns a new [PendingSelection] object
     */
    fun updateSelection(selectedBlade: BladeName, newItemIndex: Int): PendingSelection {
        val newMapping = mapping.entries.associate { (blade, pos) ->
            val newPosition = if (blade == selectedBlade) {
                // Picking a blade's current position again clears it to null. Other blades are
                // left unchanged, so two blades can end up holding the same position.
                BladePosition.fromIndex(newItemIndex).let { if (pos == it) null else it }
            } else pos
            blade to newPosition
        }
        return PendingSelection(newMapping)
    }

    /**
     * The 'isReady' flag indicates whether the user should be able to press 'Confirm':
     * true when every blade has a position, or when 'isUnknownChecked' is true.
     */
    fun isReady(isUnknownChecked: Boolean): Boolean {
        return when { //Fulfilling any of these conditions allows the user to press 'Confirm'
            // An empty mapping counts as ready.
            mapping.isEmpty() || mapping.all { it.value != null } -> true // All positions selected, valid pending selection
            isUnknownChecked -> true // Unknown state is selected
            else -> false
        }
    }

    companion object {
        //Creates an unknown selection representation
        fun unknownSelection(bladeNames: Triple<BladeName, BladeName, BladeName>): PendingSelection {
            return PendingSelection(mapOf(
                bladeNames.first to null,
                bladeNames.second to null,
                bladeNames.third to null
            ))
        }

        //Returns null if any null position is present in 'mapping'
        fun convertToOrientationSelection(pendingSelection: PendingSelection): OrientationSelection? {
            // An empty mapping passes this check. Its OrientationSelection then throws from getAt
            // for every position. The cast below holds because no null value is left.
            if(pendingSelection.mapping.isNotEmpty() && pendingSelection.mapping.any { (_, pos) -> pos == null }) return null
            @Suppress("UNCHECKED_CAST")
            return OrientationSelection(pendingSelection.mapping as Map<BladeName, BladePosition>)
        }

        //'bladeNames' passed as Triple in turbine's order
        fun convertToPendingSelection(orientationSelection: OrientationSelection?, bladeNames: Triple<BladeName, BladeName, BladeName>): PendingSelection {
            // bladeNames is used only for the unknown case. Otherwise the mapping's own blade
            // names are kept.
            if (orientationSelection == null) return unknownSelection(bladeNames)
            return PendingSelection(orientationSelection.mapping)
        }

        /**
         * groupIndex is matched against position ordinals. TOP's ordinal returns the first blade,
         * LEFT's the second, and RIGHT's the third. Any other value throws.
         */
        fun selectedBladeName(groupIndex: Int, bladeNames: Triple<BladeName, BladeName, BladeName>): BladeName {
            return when (groupIndex){
                BladePosition.TOP.ordinal -> bladeNames.first
                BladePosition.LEFT.ordinal -> bladeNames.second
                BladePosition.RIGHT.ordinal -> bladeNames.third
                else -> throw IllegalArgumentException("Invalid group index")
            }
        }
    }
}
