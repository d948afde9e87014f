// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.value.flightcontroller;

/**
 * In GROUND coordinates with velocity modes: pitch is the east speed, roll the north speed and
 * verticalThrottle the upward speed, in m/s; yaw is the yaw rate in degrees per second.
 */
public class VirtualStickFlightControlParam {
    private double pitch;
    private double roll;
    private double verticalThrottle;
    private double yaw;
    private final VerticalControlMode verticalControlMode;
    private final RollPitchControlMode rollPitchControlMode;
    private final YawControlMode yawControlMode;
    private final FlightCoordinateSystem rollPitchCoordinateSystem;

    public VirtualStickFlightControlParam(double pitch, double roll, double verticalThrottle, double yaw,
                                          VerticalControlMode verticalControlMode, RollPitchControlMode rollPitchControlMode,
                                          YawControlMode yawControlMode, FlightCoordinateSystem rollPitchCoordinateSystem) {
        this.pitch = pitch;
        this.roll = roll;
        this.verticalThrottle = verticalThrottle;
        this.yaw = yaw;
        this.verticalControlMode = verticalControlMode;
        this.rollPitchControlMode = rollPitchControlMode;
        this.yawControlMode = yawControlMode;
        this.rollPitchCoordinateSystem = rollPitchCoordinateSystem;
    }

    public double getPitch() { return pitch; }
    public void setPitch(double pitch) { this.pitch = pitch; }
    public double getRoll() { return roll; }
    public void setRoll(double roll) { this.roll = roll; }
    public double getVerticalThrottle() { return verticalThrottle; }
    public void setVerticalThrottle(double verticalThrottle) { this.verticalThrottle = verticalThrottle; }
    public double getYaw() { return yaw; }
    public void setYaw(double yaw) { this.yaw = yaw; }
    public VerticalControlMode getVerticalControlMode() { return verticalControlMode; }
    public RollPitchControlMode getRollPitchControlMode() { return rollPitchControlMode; }
    public YawControlMode getYawControlMode() { return yawControlMode; }
    public FlightCoordinateSystem getRollPitchCoordinateSystem() { return rollPitchCoordinateSystem; }

    @Override
    public String toString() {
        return "pitch=" + pitch + " roll=" + roll + " vertical=" + verticalThrottle + " yaw=" + yaw;
    }
}
