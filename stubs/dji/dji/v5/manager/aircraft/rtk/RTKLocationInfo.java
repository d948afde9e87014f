// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.aircraft.rtk;

import dji.sdk.keyvalue.value.common.LocationCoordinate3D;

public class RTKLocationInfo {
    private final LocationCoordinate3D real3DLocation;

    public RTKLocationInfo(LocationCoordinate3D real3DLocation) {
        this.real3DLocation = real3DLocation;
    }

    public LocationCoordinate3D getReal3DLocation() { return real3DLocation; }
}
