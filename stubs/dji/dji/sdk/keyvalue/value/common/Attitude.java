// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.value.common;

/** Degrees; yaw is clockwise from north. */
public class Attitude {
    private final double pitch;
    private final double roll;
    private final double yaw;

    public Attitude(double pitch, double roll, double yaw) {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
    }

    public double getPitch() { return pitch; }
    public double getRoll() { return roll; }
    public double getYaw() { return yaw; }
}
