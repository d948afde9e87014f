package com.torbenor.libtrajectoryparser.calculators.trajectory_calculators

/**
 * The given text is the whole message; callers give it as "Missing parameter(s): a, b".
 */
class MissingParameterError(message: String) : Exception(message)
