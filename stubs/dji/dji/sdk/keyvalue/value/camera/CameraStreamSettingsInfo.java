// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.value.camera;

import java.util.List;

public class CameraStreamSettingsInfo {
    private final boolean includeAllStreams;
    private final List<CameraVideoStreamSourceType> streams;

    public CameraStreamSettingsInfo(boolean includeAllStreams, List<CameraVideoStreamSourceType> streams) {
        this.includeAllStreams = includeAllStreams;
        this.streams = streams;
    }

    public boolean isIncludeAllStreams() { return includeAllStreams; }
    public List<CameraVideoStreamSourceType> getStreams() { return streams; }
}
