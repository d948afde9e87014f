package com.torbenor.libcnsservers

import com.github.kittinunf.fuel.core.FuelError

/**
 * Fuel leaves the status code at -1 when no HTTP response arrived at all.
 */
internal fun FuelError.hasNoInternet(): Boolean = response.statusCode == -1
