// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.aircraft.rtk.station;

public class RTKStationInfo {
    private final int stationId;
    private final String stationName;

    public RTKStationInfo(int stationId, String stationName) {
        this.stationId = stationId;
        this.stationName = stationName;
    }

    public int getStationId() { return stationId; }
    public String getStationName() { return stationName; }
}
