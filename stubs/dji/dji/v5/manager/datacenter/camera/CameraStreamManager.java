// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.datacenter.camera;

import dji.sdk.keyvalue.value.common.ComponentIndexType;
import dji.v5.manager.SDKManager;
import dji.v5.manager.StandInAircraft;
import dji.v5.manager.interfaces.ICameraStreamManager;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/** The main camera streams plain grey YUV 4:2:0 frames of a fixed size, twice a second. */
public class CameraStreamManager implements ICameraStreamManager {
    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;
    private static final long FRAME_MS = 500;
    private static final ComponentIndexType STREAMING = ComponentIndexType.LEFT_OR_MAIN;
    private static final CameraStreamManager INSTANCE = new CameraStreamManager();
    private final Map<CameraFrameListener, ComponentIndexType> indices = new ConcurrentHashMap<>();
    private final Map<CameraFrameListener, FrameFormat> formats = new ConcurrentHashMap<>();

    private CameraStreamManager() {
        StandInAircraft.CLOCK.scheduleAtFixedRate(this::sendFrames, FRAME_MS, FRAME_MS, TimeUnit.MILLISECONDS);
    }

    public static CameraStreamManager getInstance() { return INSTANCE; }

    /**
     * This stub reports the main camera once, when the listener is added, and does not keep the
     * listener, so later changes are never reported. The SDK keeps the listener and calls it again
     * when the available cameras change.
     */
    @Override
    public void addAvailableCameraUpdatedListener(AvailableCameraUpdatedListener listener) {
        listener.onAvailableCameraUpdated(Collections.singletonList(STREAMING));
        listener.onCameraStreamEnableUpdate(Collections.singletonMap(STREAMING, true));
    }

    /** Nothing to remove: the listener was told the one streaming camera when added and not kept. */
    @Override
    public void removeAvailableCameraUpdatedListener(AvailableCameraUpdatedListener listener) {
    }

    @Override
    public void addFrameListener(ComponentIndexType index, FrameFormat format, CameraFrameListener listener) {
        formats.put(listener, format);
        indices.put(listener, index);
    }

    @Override
    public void removeFrameListener(CameraFrameListener listener) {
        indices.remove(listener);
        formats.remove(listener);
    }

    /**
     * This stub sends each listener on the main camera a uniform mid-grey 320×240 YUV 4:2:0 buffer
     * every 500 ms, and only while registered. The SDK instead passes on decoded frames from the
     * aircraft's live video.
     */
    private void sendFrames() {
        if (!SDKManager.getInstance().isRegistered()) return;
        for (Map.Entry<CameraFrameListener, ComponentIndexType> entry : indices.entrySet()) {
            FrameFormat format = formats.get(entry.getKey());
            if (entry.getValue() != STREAMING || format == null) continue;
            byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
            Arrays.fill(frame, (byte) 128);
            entry.getKey().onFrame(frame, 0, frame.length, WIDTH, HEIGHT, format);
        }
    }
}
