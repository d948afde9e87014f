package com.torbenor.djidrivers.rtk

import com.torbenor.droneinterface.RtkType
import dji.sdk.keyvalue.value.rtkbasestation.RTKReferenceStationSource

/**
 * The when is exhaustive, so a new RtkType value fails to compile until it is mapped here.
 */
internal fun RtkType.toSdk(): RTKReferenceStationSource = when (this) {
    RtkType.CUSTOM_NETWORK -> RTKReferenceStationSource.CUSTOM_NETWORK_SERVICE
    RtkType.MOBILE_STATION -> RTKReferenceStationSource.BASE_STATION
    RtkType.UNKNOWN -> RTKReferenceStationSource.UNKNOWN
}

/**
 * Every other source becomes UNKNOWN, so only the two mapped sources and UNKNOWN survive a round
 * trip through toSdk.
 */
internal fun RTKReferenceStationSource.toDomain(): RtkType = when (this) {
    RTKReferenceStationSource.CUSTOM_NETWORK_SERVICE -> RtkType.CUSTOM_NETWORK
    RTKReferenceStationSource.BASE_STATION -> RtkType.MOBILE_STATION
    RTKReferenceStationSource.QX_NETWORK_SERVICE,
    RTKReferenceStationSource.DPS,
    RTKReferenceStationSource.NTRIP_NETWORK_SERVICE,
    RTKReferenceStationSource.DOCK_BASE,
    RTKReferenceStationSource.RELAY,
    RTKReferenceStationSource.RSV_RTK_SERVICE3,
    RTKReferenceStationSource.NONE,
    RTKReferenceStationSource.DRONE_RTK,
    RTKReferenceStationSource.UNKNOWN -> RtkType.UNKNOWN
}
