/*
 * Holds the horizontal and vertical deflection of one joystick as doubles.
 */
package com.torbenor.droneinterface

data class Joystick(val horizontal: Double, val vertical: Double)
