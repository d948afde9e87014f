/*
 * Holds a turbine's name, farm, optional coordinates and blade names.
 */
package com.torbenor.libcnsservers

data class TurbineRepr(
    val name: String,
    val farm_name: String,
    val latitude: Double?,
    val longitude: Double?,
    val blade_names: List<String>
)
