// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.value.airlink;

public class LinkQualityInfo {
    private final SignalQualityLevel totalSignalQualityLevel;

    public LinkQualityInfo(SignalQualityLevel totalSignalQualityLevel) {
        this.totalSignalQualityLevel = totalSignalQualityLevel;
    }

    public SignalQualityLevel getTotalSignalQualityLevel() { return totalSignalQualityLevel; }
}
