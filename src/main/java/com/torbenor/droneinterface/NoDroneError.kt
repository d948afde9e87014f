/*
 * Single shared error instance with a fixed message for when no drone is connected.
 */
package com.torbenor.droneinterface

object NoDroneError : DroneInterfaceError("No drone connected")
