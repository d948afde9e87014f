package com.torbenor.libtrajectoryparser

/* Additional parameters for flight.
 */
data class FlightOptions(val maintainPitch: Boolean = false, val focusDistance: Double? = null)
