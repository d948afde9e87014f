package com.torbenor.core

/**
 * Default maximum flight speed, in the same unit as stored MAX_FLIGHT_SPEED_KEY values.
 */
const val MAX_FLIGHT_SPEED_DEFAULT = 1.5
