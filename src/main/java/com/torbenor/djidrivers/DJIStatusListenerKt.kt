/*
 * Maps the DJI SDK's WarningLevel values one to one onto the interface's WarningLevel of the same
 * name. The file is exposed to Java under a fixed class name.
 */
@file:JvmName("DJIStatusListenerKt")

package com.torbenor.djidrivers

import dji.v5.manager.diagnostic.WarningLevel

/**
 * A when expression without else must cover every enum constant, so a new DJI constant causes a
 * compile error.
 */
internal fun WarningLevel.toStatusLevel() = when (this) {
    WarningLevel.NORMAL -> com.torbenor.droneinterface.WarningLevel.NORMAL
    WarningLevel.NOTICE -> com.torbenor.droneinterface.WarningLevel.NOTICE
    WarningLevel.CAUTION -> com.torbenor.droneinterface.WarningLevel.CAUTION
    WarningLevel.WARNING -> com.torbenor.droneinterface.WarningLevel.WARNING
    WarningLevel.SERIOUS_WARNING -> com.torbenor.droneinterface.WarningLevel.SERIOUS_WARNING
    WarningLevel.UNKNOWN -> com.torbenor.droneinterface.WarningLevel.UNKNOWN
}

/**
 * The extension and this function would both compile to a static toStatusLevel(WarningLevel). The
 * JvmName keeps the two apart.
 */
@JvmName("toStatusLevelOf") internal fun toStatusLevel(level: WarningLevel) = level.toStatusLevel()
