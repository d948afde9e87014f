// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.value.rtkbasestation;

public enum RTKReferenceStationSource {
    CUSTOM_NETWORK_SERVICE, BASE_STATION, UNKNOWN, QX_NETWORK_SERVICE, DPS, NTRIP_NETWORK_SERVICE, DOCK_BASE, RELAY, RSV_RTK_SERVICE3, NONE, DRONE_RTK
}
