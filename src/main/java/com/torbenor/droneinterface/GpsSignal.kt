/*
 * Wraps a GPS signal level as a nullable integer.
 */
package com.torbenor.droneinterface

data class GpsSignal(val level: Int?)
