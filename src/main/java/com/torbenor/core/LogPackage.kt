/*
 * Holds a set of files keyed by name, as one log package.
 */
package com.torbenor.core

import java.io.File

data class LogPackage(
    val contents: Map<String, File>
)
