/*
 * Renames one blade of a turbine and carries the new name into that turbine's missions. A blank
 * name or one longer than 15 characters is dropped silently. A name that any blade of the turbine
 * already has, including the one being renamed, is dropped with a warning. Otherwise the turbine's
 * blade column is updated first, then every mission field that held the old name.
 */
package com.torbenor.dronoblade_android.blade_orientation

import com.torbenor.core.database.MissionDao
import com.torbenor.core.database.TurbineDao
import com.torbenor.core.database.TurbineEntity
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.w

data class BladeName(val name: String) {
    companion object {
        suspend fun editBladeName(
            position: BladePosition,
            newBladeName: BladeName,
            turbine: TurbineEntity,
            turbineDao: TurbineDao,
            missionDao: MissionDao,
        ) {
            // A 15-character name passes and 16 is refused; a whitespace-only name counts as
            // blank.
            if (newBladeName.name.isBlank() ||
                newBladeName.name.length > 15
            )
                return

            val bladeNames = turbine.bladeNames().toList().toMutableList()

            if (bladeNames.contains(newBladeName.name)) {
                getLogger(this).w("Blade name ${newBladeName.name} already exists")
                return
            }

            // Read before renaming, so missions can still be matched against the name they store.
            val oldBladeName = bladeNames[position.index()]
            renameBlade(position.index(), newBladeName, turbine.uid, turbineDao)


            // Missions that referenced the old blade name get the new one
            val turbineMissions = turbineDao.getMissions(turbine.uid)
            // Each check is independent, so a mission whose top and left blades both held the old
            // name gets both fields updated.
            for (mission in turbineMissions) {
                if (mission.topBladeName == oldBladeName)
                    missionDao.editTopBladeName(newBladeName.name, mission.uid)
                if (mission.leftBladeName == oldBladeName)
                    missionDao.editLeftBladeName(newBladeName.name, mission.uid)
                if (mission.rightBladeName == oldBladeName)
                    missionDao.editRightBladeName(newBladeName.name, mission.uid)
            }

        }

        private suspend fun renameBlade(
            index: Int, newBladeName: BladeName,
            turbineId: Int,
            turbineDao: TurbineDao,
        ) {
            // The index picks the turbine's first, second or third blade column; any other value
            // throws.
            when (index) {
                0 -> turbineDao.updateFirstBladeName(newBladeName.name, turbineId)
                1 -> turbineDao.updateSecondBladeName(newBladeName.name, turbineId)
                2 -> turbineDao.updateThirdBladeName(newBladeName.name, turbineId)
                else -> throw IllegalArgumentException("Invalid index $index")
            }
        }

    }
}
