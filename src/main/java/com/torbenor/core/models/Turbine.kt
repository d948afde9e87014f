package com.torbenor.core.models

import com.torbenor.core.database.AppDatabase
import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.MissionStatus
import com.torbenor.core.database.TurbineEntity
import com.torbenor.libcnsservers.TurbineRepr
import com.torbenor.libtrajectoryparser.Scan
import com.torbenor.libtrajectoryparser.TrajectoryCalculator

object Turbine {
    /**
     * The server's turbine as a new row of this campaign; blade names it lacks stay null.
     */
    fun fromRepr(turbineRepr: TurbineRepr, campaignId: Int): TurbineEntity = TurbineEntity(
        0,
        campaignId,
        turbineRepr.name,
        turbineRepr.farm_name,
        false,
        turbineRepr.latitude,
        turbineRepr.longitude,
        turbineRepr.blade_names.getOrNull(0),
        turbineRepr.blade_names.getOrNull(1),
        turbineRepr.blade_names.getOrNull(2),
    )

    /**
     * FINISHED once the finished missions together scanned every blade side (every face for a
     * tower) that the campaign kind's default calculator scans, STARTED once any mission was
     * flown, NOT_STARTED otherwise. A calculator's "Top", "Left" and "Right" blades are the
     * mission's blade names at those positions.
     */
    fun computeStatus(turbine: TurbineEntity, calculators: List<TrajectoryCalculator>, db: AppDatabase): TurbineStatus {
        val missions = db.turbineDao().getMissions(turbine.uid)
        val finished = missions.filter { it.status == MissionStatus.FINISHED }
        val kind = db.campaignDao().findById(turbine.campaignId).kind
        val (first, second, third) = turbine.bladeNames()
        val required = calculators.firstOrNull { it.id == kind.defaultCalculatorId() }?.scans.orEmpty()
            .map { it.onBlades(first, second, third) }
        val scanned = finished.flatMap { mission ->
            calculators.firstOrNull { it.id == mission.calculatorId }?.scans.orEmpty().map { it.onBlades(mission) }
        }
        return when {
            finished.isNotEmpty() && scanned.containsAll(required) -> TurbineStatus.FINISHED
            missions.any { it.status != MissionStatus.NOT_STARTED } -> TurbineStatus.STARTED
            else -> TurbineStatus.NOT_STARTED
        }
    }

    private fun Scan.onBlades(mission: MissionEntity) = onBlades(mission.topBladeName, mission.leftBladeName, mission.rightBladeName)

    private fun Scan.onBlades(top: String, left: String, right: String) = when (blade) {
        "Top" -> Scan(top, sideName)
        "Left" -> Scan(left, sideName)
        "Right" -> Scan(right, sideName)
        else -> this
    }
}
