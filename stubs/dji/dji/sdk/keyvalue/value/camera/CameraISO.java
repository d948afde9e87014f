// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.value.camera;

public enum CameraISO {
    ISO_50, ISO_100, ISO_200, ISO_400, ISO_800, ISO_1600, ISO_3200, ISO_6400, ISO_9600, ISO_12800, ISO_16000, ISO_19200, ISO_25600, ISO_32000, ISO_51200, ISO_102400, ISO_204800, ISO_409600, ISO_819200, ISO_FIXED, ISO_AUTO, UNKNOWN, ISO_AUTO_HIGH_SENSE
}
