// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.diagnostic;

public class DJIDeviceStatus {
    private final String statusCode;
    private final WarningLevel warningLevel;
    private final String description;

    public DJIDeviceStatus(String statusCode, WarningLevel warningLevel, String description) {
        this.statusCode = statusCode;
        this.warningLevel = warningLevel;
        this.description = description;
    }

    public String statusCode() { return statusCode; }
    public WarningLevel warningLevel() { return warningLevel; }
    public String description() { return description; }
}
