/*
 * A DJIDriverError with a fixed message and no cause, for a missing camera.
 */
package com.torbenor.djidrivers

class NoCameraConnected : DJIDriverError("No camera connected", null)
