/*
 * Lists the values of the drone's remoteMode, named by single letters, plus UNKNOWN.
 */
package com.torbenor.droneinterface

import androidx.annotation.Keep

@Keep
enum class RemoteMode {
    F,
    A,
    S,
    P,
    M,
    T,
    G,
    UNKNOWN
}
