// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.common.register;

public enum DJISDKInitEvent {
    INITIALIZE_COMPLETE
}
