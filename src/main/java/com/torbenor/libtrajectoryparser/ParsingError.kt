/*
 * Exception type whose message goes straight to Exception, unchanged.
 */
package com.torbenor.libtrajectoryparser

class ParsingError(message: String) : Exception(message)
