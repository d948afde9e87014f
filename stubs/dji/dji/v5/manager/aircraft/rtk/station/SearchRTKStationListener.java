// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.aircraft.rtk.station;

import java.util.List;

public interface SearchRTKStationListener {
    void onUpdate(List<RTKStationInfo> stations);
}
