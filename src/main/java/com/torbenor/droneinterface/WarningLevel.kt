/*
 * Warning severities from NORMAL up to SERIOUS_WARNING, plus UNKNOWN.
 */
package com.torbenor.droneinterface

import androidx.annotation.Keep

@Keep
enum class WarningLevel {
    NORMAL, NOTICE, CAUTION, WARNING, SERIOUS_WARNING, UNKNOWN
}
