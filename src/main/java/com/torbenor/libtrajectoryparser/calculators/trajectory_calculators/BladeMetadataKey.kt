/*
 * Holds the string constants used as blade and side-name metadata keys.
 */
package com.torbenor.libtrajectoryparser.calculators.trajectory_calculators

object BladeMetadataKey {
    const val blade = "blade"
    const val sideName = "sideName"
}
