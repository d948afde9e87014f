// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.aircraft.rtk;

import dji.sdk.keyvalue.value.rtkbasestation.RTKReferenceStationSource;
import dji.sdk.keyvalue.value.rtkmobilestation.RTKError;

public class RTKSystemState {
    private final boolean rtkEnabled;
    private final RTKReferenceStationSource rtkReferenceStationSource;
    private final RTKError error;
    private final boolean rtkHealthy;

    public RTKSystemState(boolean rtkEnabled, RTKReferenceStationSource rtkReferenceStationSource, RTKError error, boolean rtkHealthy) {
        this.rtkEnabled = rtkEnabled;
        this.rtkReferenceStationSource = rtkReferenceStationSource;
        this.error = error;
        this.rtkHealthy = rtkHealthy;
    }

    public boolean isRTKEnabled() { return rtkEnabled; }
    public RTKReferenceStationSource getRtkReferenceStationSource() { return rtkReferenceStationSource; }
    public RTKError getError() { return error; }
    public boolean getRtkHealthy() { return rtkHealthy; }
}
