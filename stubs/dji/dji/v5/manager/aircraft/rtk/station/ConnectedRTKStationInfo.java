// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.aircraft.rtk.station;

public class ConnectedRTKStationInfo {
    private final int stationId;
    private final String stationName;

    public ConnectedRTKStationInfo(int stationId, String stationName) {
        this.stationId = stationId;
        this.stationName = stationName;
    }

    public int getStationId() { return stationId; }
    public String getStationName() { return stationName; }

    @Override
    public String toString() { return stationId + " " + stationName; }
}
