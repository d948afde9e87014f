// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.value.gimbal;

/** Degrees per second. */
public class GimbalSpeedRotation {
    private double yaw;
    private double pitch;
    private double roll;
    private final CtrlInfo ctrlInfo;

    public GimbalSpeedRotation(double yaw, double pitch, double roll, CtrlInfo ctrlInfo) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
        this.ctrlInfo = ctrlInfo;
    }

    public double getYaw() { return yaw; }
    public void setYaw(double yaw) { this.yaw = yaw; }
    public double getPitch() { return pitch; }
    public void setPitch(double pitch) { this.pitch = pitch; }
    public double getRoll() { return roll; }
    public void setRoll(double roll) { this.roll = roll; }
    public CtrlInfo getCtrlInfo() { return ctrlInfo; }
}
