/*
 * Groups environment observables, with wind speed built once from masterScope.
 */
package com.torbenor.djidrivers

import com.torbenor.droneinterface.iEnvironment
import kotlinx.coroutines.CoroutineScope

class Environment(masterScope: CoroutineScope) : iEnvironment {
    override val windSpeed = WindSpeedObservable(masterScope)
}
