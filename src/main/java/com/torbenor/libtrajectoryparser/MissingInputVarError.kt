/*
 * Exception whose message is "Missing " followed by the given name.
 */
package com.torbenor.libtrajectoryparser

class MissingInputVarError(name: String) : Exception("Missing $name")
