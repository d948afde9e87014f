// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.diagnostic;

public class DJIDeviceHealthInfo {
    private final String informationCode;
    private final String title;
    private final String description;
    private final WarningLevel warningLevel;

    public DJIDeviceHealthInfo(String informationCode, String title, String description, WarningLevel warningLevel) {
        this.informationCode = informationCode;
        this.title = title;
        this.description = description;
        this.warningLevel = warningLevel;
    }

    public String informationCode() { return informationCode; }
    public String title() { return title; }
    public String description() { return description; }
    public WarningLevel warningLevel() { return warningLevel; }
}
