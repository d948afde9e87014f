// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.value.flightcontroller;

public enum FlightCoordinateSystem {
    GROUND
}
