/*
 * RTK correction source kinds: custom network, mobile station, or UNKNOWN.
 */
package com.torbenor.droneinterface

enum class RtkType {
    CUSTOM_NETWORK, MOBILE_STATION, UNKNOWN
}
