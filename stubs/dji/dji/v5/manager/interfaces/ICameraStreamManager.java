// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.interfaces;

import dji.sdk.keyvalue.value.common.ComponentIndexType;
import java.util.List;
import java.util.Map;

public interface ICameraStreamManager {
    enum FrameFormat { YUV420_888 }

    interface CameraFrameListener {
        void onFrame(byte[] frameData, int offset, int length, int width, int height, FrameFormat format);
    }

    interface AvailableCameraUpdatedListener {
        void onAvailableCameraUpdated(List<ComponentIndexType> availableCameraList);

        void onCameraStreamEnableUpdate(Map<ComponentIndexType, Boolean> cameraStreamEnableMap);
    }

    void addAvailableCameraUpdatedListener(AvailableCameraUpdatedListener listener);

    void removeAvailableCameraUpdatedListener(AvailableCameraUpdatedListener listener);

    void addFrameListener(ComponentIndexType index, FrameFormat format, CameraFrameListener listener);

    void removeFrameListener(CameraFrameListener listener);
}
