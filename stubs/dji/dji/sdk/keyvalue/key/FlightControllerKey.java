// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.key;

import dji.sdk.keyvalue.value.common.Attitude;
import dji.sdk.keyvalue.value.common.LocationCoordinate3D;
import dji.sdk.keyvalue.value.common.Velocity3D;
import dji.sdk.keyvalue.value.flightcontroller.GPSSignalLevel;
import dji.sdk.keyvalue.value.flightcontroller.RemoteControllerFlightMode;

public class FlightControllerKey {
    /**
     * In this stub an identifier is the prefix plus the field name, and DJIKey equality compares
     * that string together with the component index.
     */
    private static <T> DJIKeyInfo<T> key(String name) { return new DJIKeyInfo<>("FlightController." + name); }

    public static final DJIKeyInfo<Boolean> KeyConnection = key("Connection");
    public static final DJIKeyInfo<String> KeySerialNumber = key("SerialNumber");
    public static final DJIKeyInfo<LocationCoordinate3D> KeyAircraftLocation3D = key("AircraftLocation3D");
    public static final DJIKeyInfo<Attitude> KeyAircraftAttitude = key("AircraftAttitude");
    /** See Velocity3D for the axes. */
    public static final DJIKeyInfo<Velocity3D> KeyAircraftVelocity = key("AircraftVelocity");
    public static final DJIKeyInfo<GPSSignalLevel> KeyGPSSignalLevel = key("GPSSignalLevel");
    public static final DJIKeyInfo<Integer> KeyGPSSatelliteCount = key("GPSSatelliteCount");
    public static final DJIKeyInfo<Boolean> KeyCompassHasError = key("CompassHasError");
    public static final DJIKeyInfo<RemoteControllerFlightMode> KeyRemoteControllerFlightMode = key("RemoteControllerFlightMode");
    /** Tenths of a second. */
    public static final DJIKeyInfo<Integer> KeyFlightTimeInSeconds = key("FlightTimeInSeconds");
    /** Metres. */
    public static final DJIKeyInfo<Integer> KeyHeightLimit = key("HeightLimit");
    /** Metres. */
    public static final DJIKeyInfo<Integer> KeyDistanceLimit = key("DistanceLimit");
    /** Tenths of a metre per second. */
    public static final DJIKeyInfo<Integer> KeyWindSpeed = key("WindSpeed");
}
