/*
 * Reports obstacle distances and the obstacle-avoidance state from the SDK perception manager, and
 * lets callers switch avoidance on or off. Because the constructor is private, instances come only
 * from new. It registers one obstacle listener and one perception-information listener, and turns
 * each into a StateFlow that starts eagerly in the caller's scope. Each obstacle reading passes
 * through convertToDistances, which also emits a telemetry record before the value reaches the
 * flow. Both listeners stay registered until that scope is cancelled.
 */
package com.torbenor.djidrivers

import com.torbenor.droneinterface.Observable
import com.torbenor.droneinterface.SensorDistances
import com.torbenor.droneinterface.iObstacleManager
import com.torbenor.libutils.d
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.telemetry.FieldValue
import com.torbenor.libutils.telemetry.TelemetryData
import com.torbenor.libutils.telemetry.telemetry
import dji.v5.manager.aircraft.perception.PerceptionManager
import dji.v5.manager.aircraft.perception.data.ObstacleData
import dji.v5.manager.interfaces.IPerceptionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.suspendCancellableCoroutine

@Suppress("SpellCheckingInspection")
class ObstacleManager private constructor(
    val distancesFlow: StateFlow<SensorDistances>,
    val avoidanceEnabledFlow: StateFlow<Boolean>,
) : iObstacleManager {

    /**
     * The type is nullable, but the backing flow never holds null. get returns the cached current
     * value and does not wait for a fresh reading.
     */
    override val distances: Observable<SensorDistances?> = object : Observable<SensorDistances?> {
        override val flow: StateFlow<SensorDistances> = distancesFlow
        override suspend fun get() = flow.value
    }

    override val avoidanceEnabled: Observable<Boolean> = object : Observable<Boolean> {
        override val flow: StateFlow<Boolean> = avoidanceEnabledFlow
        override suspend fun get() = flow.value
    }

    override suspend fun setAvoidanceEnabled(on: Boolean) {
        // Only two SDK types are used: BRAKE for on and CLOSE for off.
        val type =
            if (on) dji.v5.manager.aircraft.perception.data.ObstacleAvoidanceType.BRAKE else dji.v5.manager.aircraft.perception.data.ObstacleAvoidanceType.CLOSE
        // Suspends until the continuation handed to SuspendCallback is resumed.
        suspendCancellableCoroutine { cont ->
            perceptionManager.setObstacleAvoidanceType(type, SuspendCallback(cont))
        }
    }

    companion object {
        /**
         * With millimetre readings, this cutoff means anything from 60 m upwards becomes null.
         */
        private const val MAX_DISTANCE = 60000

        /**
         * Resolved once when the companion initialises, and shared by every instance and both
         * flows.
         */
        internal val perceptionManager: IPerceptionManager = PerceptionManager.getInstance()

        fun new(scope: CoroutineScope): ObstacleManager {
            d(getLogger(this), "Creating ObstacleManager")

            // With Eagerly, collection starts at once, so readers see SensorDistances.none until
            // the first callback arrives.
            val distancesFlow: StateFlow<SensorDistances> =
                callbackFlow {
                    val listener =
                        dji.v5.manager.aircraft.perception.listener.ObstacleDataListener { obstacleData ->
                            trySend(convertToDistances(obstacleData))
                        }
                    perceptionManager.addObstacleDataListener(listener)
                    // awaitClose keeps the producer suspended and detaches the SDK listener only
                    // when the flow's collection is cancelled.
                    awaitClose { perceptionManager.removeObstacleDataListener(listener) }
                }.stateIn(scope, SharingStarted.Eagerly, SensorDistances.none)

            val avoidanceEnabledFlow: StateFlow<Boolean> =
                callbackFlow {
                    val listener =
                        dji.v5.manager.aircraft.perception.listener.PerceptionInformationListener { info ->
                            trySend(info.isHorizontalObstacleAvoidanceEnabled || info.isUpwardObstacleAvoidanceEnabled || info.isDownwardObstacleAvoidanceEnabled)
                        }
                    perceptionManager.addPerceptionInformationListener(listener)
                    awaitClose { perceptionManager.removePerceptionInformationListener(listener) }
                }.stateIn(scope, SharingStarted.Eagerly, false)

            return ObstacleManager(distancesFlow, avoidanceEnabledFlow)
        }

        /**
         * An empty horizontal array becomes 360 nulls, so consumers still get a full ring.
         * Otherwise the list has one entry per element the SDK sent.
         */
        private fun convertToDistances(obstacleData: ObstacleData): SensorDistances {
            val distances = SensorDistances(
                if (obstacleData.horizontalObstacleDistance.isEmpty())
                    (0 until 360).map { null }
                else
                    obstacleData.horizontalObstacleDistance.map { toDistance(it) },
                toDistance(obstacleData.upwardObstacleDistance),
                toDistance(obstacleData.downwardObstacleDistance),
            )

            // Only non-null sectors get a field, keyed by their index. For example, horizontal
            // [null, 1.5] gives {"h1": 1.5}.
            var fields: Map<String, FieldValue> = distances.horizontalDistances.withIndex()
                .filter { it.value != null }.associate { (i, v) ->
                    "h$i" to FieldValue.Numeric(v!!)
                }
            distances.upward?.let { fields = fields + ("upward" to FieldValue.Numeric(it)) }
            distances.downward?.let { fields = fields + ("downward" to FieldValue.Numeric(it)) }

            // send telemetry
            telemetry(
                TelemetryData(
                    source = "DJI",
                    measurement = "DistanceSensors",
                    fields = fields,
                )
            )
            // return
            return distances

        }

        // DJI reports millimetres; values at or above MAX_DISTANCE mean "no obstacle"
        private fun toDistance(djiDistance: Int?): Double? = when {
            djiDistance == null -> null
            // For example, 60000 gives null, while 2500 gives 2.5 m.
            djiDistance >= MAX_DISTANCE -> null
            else -> djiDistance.toDouble() / 1000
        }
    }
}
