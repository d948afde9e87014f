// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.aircraft.rtk.network;

import dji.sdk.keyvalue.value.rtkbasestation.RTKServiceState;
import dji.v5.common.error.IDJIError;

public interface INetworkServiceInfoListener {
    void onServiceStateUpdate(RTKServiceState state);

    void onErrorCodeUpdate(IDJIError error);
}
