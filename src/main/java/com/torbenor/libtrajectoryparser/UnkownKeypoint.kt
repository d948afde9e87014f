/*
 * Exception for a missing keypoint, with its name in the message.
 */
package com.torbenor.libtrajectoryparser

class UnkownKeypoint(val name: String) : Exception("Missing keypoint named $name")
