// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.interfaces;

import dji.sdk.keyvalue.value.rtkbasestation.RTKReferenceStationSource;
import dji.v5.common.callback.CommonCallbacks;
import dji.v5.manager.aircraft.rtk.RTKLocationInfoListener;
import dji.v5.manager.aircraft.rtk.RTKSystemStateListener;

public interface IRTKCenter {
    void setAircraftRTKModuleEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback);

    void getAircraftRTKModuleEnabled(CommonCallbacks.CompletionCallbackWithParam<Boolean> callback);

    void setRTKReferenceStationSource(RTKReferenceStationSource source, CommonCallbacks.CompletionCallback callback);

    void getRTKReferenceStationSource(CommonCallbacks.CompletionCallbackWithParam<RTKReferenceStationSource> callback);

    void setRTKMaintainAccuracyEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback);

    void addRTKSystemStateListener(RTKSystemStateListener listener);

    void removeRTKSystemStateListener(RTKSystemStateListener listener);

    void addRTKLocationInfoListener(RTKLocationInfoListener listener);

    void removeRTKLocationInfoListener(RTKLocationInfoListener listener);

    INetworkRTKManager getCustomRTKManager();

    IRTKStationManager getRtkStationManager();
}
