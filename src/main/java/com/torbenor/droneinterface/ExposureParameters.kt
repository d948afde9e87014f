/*
 * Groups shutter speed, aperture and ISO into one immutable exposure value.
 */
package com.torbenor.droneinterface

data class ExposureParameters(val shutterSpeed: Double, val aperture: Double, val ISO: Int)
