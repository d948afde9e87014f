// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.value.remotecontroller;

public class RemoteBatteryInfo {
    private final int batteryPercent;

    public RemoteBatteryInfo(int batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    public int getBatteryPercent() { return batteryPercent; }
}
