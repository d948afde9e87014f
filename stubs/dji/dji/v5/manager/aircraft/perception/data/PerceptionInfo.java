// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.aircraft.perception.data;

public class PerceptionInfo {
    private final boolean horizontalObstacleAvoidanceEnabled;
    private final boolean upwardObstacleAvoidanceEnabled;
    private final boolean downwardObstacleAvoidanceEnabled;

    public PerceptionInfo(boolean horizontal, boolean upward, boolean downward) {
        this.horizontalObstacleAvoidanceEnabled = horizontal;
        this.upwardObstacleAvoidanceEnabled = upward;
        this.downwardObstacleAvoidanceEnabled = downward;
    }

    public boolean isHorizontalObstacleAvoidanceEnabled() { return horizontalObstacleAvoidanceEnabled; }
    public boolean isUpwardObstacleAvoidanceEnabled() { return upwardObstacleAvoidanceEnabled; }
    public boolean isDownwardObstacleAvoidanceEnabled() { return downwardObstacleAvoidanceEnabled; }
}
