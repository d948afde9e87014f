// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.value.rtkbasestation;

public enum RTKStationConnetState {
    CONNECTING, CONNECTED, SCANNING, DISCONNECTED, UNKNOWN, IDLE
}
