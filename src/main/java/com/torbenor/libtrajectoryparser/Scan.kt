/*
 * Immutable pair of strings, a blade and a side name.
 */
package com.torbenor.libtrajectoryparser

data class Scan(val blade: String, val sideName: String)
