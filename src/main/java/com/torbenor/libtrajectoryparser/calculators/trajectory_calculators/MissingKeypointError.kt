/*
 * Thrown by getKeypoint when no keypoint has the required name.
 */
package com.torbenor.libtrajectoryparser.calculators.trajectory_calculators

class MissingKeypointError(name: String) : Exception("Missing keypoint $name")
