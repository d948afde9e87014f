// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.interfaces;

import dji.v5.common.callback.CommonCallbacks;
import dji.v5.manager.aircraft.rtk.station.ConnectedRTKStationInfoListener;
import dji.v5.manager.aircraft.rtk.station.RTKStationConnectStatusListener;
import dji.v5.manager.aircraft.rtk.station.SearchRTKStationListener;

public interface IRTKStationManager {
    void startSearchRTKStation(CommonCallbacks.CompletionCallback callback);

    void stopSearchRTKStation(CommonCallbacks.CompletionCallback callback);

    void startConnectToRTKStation(int stationId, CommonCallbacks.CompletionCallback callback);

    void addSearchRTKStationListener(SearchRTKStationListener listener);

    void removeSearchRTKStationListener(SearchRTKStationListener listener);

    void addRTKStationConnectStatusListener(RTKStationConnectStatusListener listener);

    void removeRTKStationConnectStatusListener(RTKStationConnectStatusListener listener);

    void addConnectedRTKStationInfoListener(ConnectedRTKStationInfoListener listener);

    void removeConnectedRTKStationInfoListener(ConnectedRTKStationInfoListener listener);
}
