package com.torbenor.libtrajectoryparser.calculators.trajectory_calculators

/**
 * The given text is appended after "Missing parameter " in the message.
 */
class MissingParameterError(name: String) : Exception("Missing parameter $name")
