// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.value.flightcontroller;

/** Why the control authority changed; the stand-in only switches it on request. */
public enum FlightControlAuthorityChangeReason {
    MSDK_REQUEST
}
