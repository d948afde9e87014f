// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.value.camera;

public enum CameraMode {
    PHOTO_NORMAL, VIDEO_NORMAL
}
