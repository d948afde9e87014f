// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.rtk;

public enum CoordinateSystem {
    UNKNOWN
}
