// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.key;

import dji.sdk.keyvalue.value.camera.CameraAperture;
import dji.sdk.keyvalue.value.camera.CameraExposureMode;
import dji.sdk.keyvalue.value.camera.CameraFocusMode;
import dji.sdk.keyvalue.value.camera.CameraISO;
import dji.sdk.keyvalue.value.camera.CameraMode;
import dji.sdk.keyvalue.value.camera.CameraNightSceneMode;
import dji.sdk.keyvalue.value.camera.CameraShutterSpeed;
import dji.sdk.keyvalue.value.camera.CameraStreamSettingsInfo;
import dji.sdk.keyvalue.value.camera.CameraType;
import dji.sdk.keyvalue.value.camera.CameraVideoStreamSourceType;
import dji.sdk.keyvalue.value.camera.CustomExpandNameSettings;
import dji.sdk.keyvalue.value.camera.GeneratedMediaFileInfo;
import dji.sdk.keyvalue.value.camera.PhotoSize;
import dji.sdk.keyvalue.value.common.DoublePoint2D;
import dji.sdk.keyvalue.value.common.EmptyMsg;

public class CameraKey {
    private static <T> DJIKeyInfo<T> key(String name) { return new DJIKeyInfo<>("Camera." + name); }

    public static final DJIKeyInfo<Boolean> KeyConnection = key("Connection");
    public static final DJIKeyInfo<String> KeySerialNumber = key("SerialNumber");
    public static final DJIKeyInfo<CameraType> KeyCameraType = key("CameraType");
    public static final DJIKeyInfo<CameraMode> KeyCameraMode = key("CameraMode");
    public static final DJIKeyInfo<CameraExposureMode> KeyExposureMode = key("ExposureMode");
    public static final DJIKeyInfo<CameraISO> KeyISO = key("ISO");
    public static final DJIKeyInfo<CameraShutterSpeed> KeyShutterSpeed = key("ShutterSpeed");
    public static final DJIKeyInfo<CameraAperture> KeyAperture = key("Aperture");
    /** Equivalent focal length in tenths of a millimetre. */
    public static final DJIKeyInfo<Integer> KeyCameraOpticalZoomFocalLength = key("CameraOpticalZoomFocalLength");
    public static final DJIKeyInfo<Integer> KeyCameraHybridZoomFocalLength = key("CameraHybridZoomFocalLength");
    public static final DJIKeyInfo<PhotoSize> KeyPhotoSize = key("PhotoSize");
    public static final DJIKeyInfo<CameraFocusMode> KeyCameraFocusMode = key("CameraFocusMode");
    public static final DJIKeyInfo<DoublePoint2D> KeyCameraFocusTarget = key("CameraFocusTarget");
    public static final DJIKeyInfo<Integer> KeyCameraFocusRingValue = key("CameraFocusRingValue");
    public static final DJIKeyInfo<Boolean> KeyCameraSDCardInserted = key("CameraSDCardInserted");
    /** Megabytes. */
    public static final DJIKeyInfo<Integer> KeySDCardRemainSpace = key("SDCardRemainSpace");
    public static final DJIKeyInfo<CustomExpandNameSettings> KeyCustomExpandFileNameSettings = key("CustomExpandFileNameSettings");
    public static final DJIKeyInfo<CameraVideoStreamSourceType> KeyCameraVideoStreamSource = key("CameraVideoStreamSource");
    public static final DJIKeyInfo<CameraStreamSettingsInfo> KeyCaptureCameraStreamSettings = key("CaptureCameraStreamSettings");
    public static final DJIKeyInfo<Boolean> KeyIsMechanialShutterSupported = key("IsMechanialShutterSupported");
    public static final DJIKeyInfo<Boolean> KeyMechanicalShutterEnabled = key("MechanicalShutterEnabled");
    public static final DJIKeyInfo<CameraNightSceneMode> KeyCameraNightSceneMode = key("CameraNightSceneMode");
    public static final DJIKeyInfo<GeneratedMediaFileInfo> KeyNewlyGeneratedMediaFile = key("NewlyGeneratedMediaFile");
    public static final DJIActionKeyInfo<EmptyMsg, EmptyMsg> KeyStartShootPhoto = new DJIActionKeyInfo<>("Camera.StartShootPhoto");
}
