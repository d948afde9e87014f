/*
 * Environmental readings as observables; only wind speed, in metres per second.
 */
package com.torbenor.droneinterface

interface iEnvironment {
    // m/s
    val windSpeed: Observable<Double>
}
