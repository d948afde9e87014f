// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.value.common;

/** Degrees, and metres above the take-off point. */
public class LocationCoordinate3D {
    private final double latitude;
    private final double longitude;
    private final double altitude;

    public LocationCoordinate3D(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public double getAltitude() { return altitude; }

    @Override
    public String toString() { return "(" + latitude + ", " + longitude + ", " + altitude + ")"; }
}
