/*
 * Exception type that passes its message unchanged to Exception.
 */
package com.torbenor.libtrajectoryparser

class MissingParameter(message: String) : Exception(message)
