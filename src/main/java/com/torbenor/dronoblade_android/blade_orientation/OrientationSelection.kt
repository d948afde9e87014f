package com.torbenor.dronoblade_android.blade_orientation

import com.torbenor.core.database.MissionDao
import com.torbenor.core.database.TurbineEntity

/**
 * To use when a full blade orientation must be passed around
 */
data class OrientationSelection(val mapping: Map<BladeName, BladePosition>) {

    /**
     * Returns the blade name of the blade that is at 'position' at Wind Turbine
     */
    fun getAt(position: BladePosition): String {
        // Rebuilt on every call. If two blades share a position, the last entry wins. A position
        // no blade holds throws.
        val reverseMapping = mapping.entries.associate { (blade, pos) -> pos to blade.name }
        return reverseMapping[position] ?: throw RuntimeException("No blade position in mapping: $position")
    }

    companion object {

        /**
         * Retrieves turbine's blade names as Triple
         */
        fun getBladeNames(turbine: TurbineEntity): Triple<BladeName, BladeName, BladeName> {
            return Triple(
                BladeName(turbine.bladeNames().first),
                BladeName(turbine.bladeNames().second),
                BladeName(turbine.bladeNames().third)
            )
        }

        /**
         * Save into Room database the blade orientation contained in 'orientation'
         */
        suspend fun editBladeOrientation(orientation: OrientationSelection?, missionID: Int, missionDao: MissionDao) {
            // A non-null orientation missing a position throws here, before any DAO write, so no
            // blade name is saved.
            val topBladeName = orientation?.getAt(BladePosition.TOP)
            val leftBladeName = orientation?.getAt(BladePosition.LEFT)
            val rightBladeName = orientation?.getAt(BladePosition.RIGHT)

            // A null orientation stores "?" for all three positions. The reverse function reads
            // "?" back as unknown.
            missionDao.editTopBladeName(topBladeName?:"?", missionID)
            missionDao.editLeftBladeName(leftBladeName?:"?", missionID)
            missionDao.editRightBladeName(rightBladeName?:"?", missionID)
        }

        /**
         * Returns null if input is not an orientation
         */
        fun bladeOrientationToOrientationSelection(topBlade: String?, leftBlade: String?, rightBlade: String?): OrientationSelection?  {

            // "?" is the stored unknown marker written by editBladeOrientation. Any unknown blade
            // makes the whole orientation null.
            if(topBlade == null || topBlade == "?"
                || leftBlade == null || leftBlade == "?"
                || rightBlade == null || rightBlade == "?"){
                return null
            }
            // Duplicate blade names collapse into one key, leaving fewer than three entries. getAt
            // then throws for the lost position.
            val mapping = mapOf(
                BladeName(topBlade) to BladePosition.TOP,
                BladeName(leftBlade) to BladePosition.LEFT,
                BladeName(rightBlade) to BladePosition.RIGHT)
            return OrientationSelection(mapping)
        }
    }

}
