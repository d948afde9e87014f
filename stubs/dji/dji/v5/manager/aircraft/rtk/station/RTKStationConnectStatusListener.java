// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.aircraft.rtk.station;

import dji.sdk.keyvalue.value.rtkbasestation.RTKStationConnetState;

public interface RTKStationConnectStatusListener {
    void onUpdate(RTKStationConnetState state);
}
