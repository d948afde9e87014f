/*
 * Immutable value holding a single superposition percentage as Double.
 */
package com.torbenor.libtrajectoryparser

data class PictureParameter(val superpositionPercent: Double)
