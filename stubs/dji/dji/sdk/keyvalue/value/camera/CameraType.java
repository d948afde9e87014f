// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.value.camera;

public enum CameraType {
    M3E, M3T, M4E, M4T, ZENMUSE_H30T, ZENMUSE_P1, MAVIC_2_PRO
}
