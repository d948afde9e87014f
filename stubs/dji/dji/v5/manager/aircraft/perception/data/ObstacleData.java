// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.aircraft.perception.data;

import java.util.List;

/** Millimetres; the horizontal list has one reading per degree clockwise from the nose. */
public class ObstacleData {
    private final List<Integer> horizontalObstacleDistance;
    private final int upwardObstacleDistance;
    private final int downwardObstacleDistance;

    public ObstacleData(List<Integer> horizontalObstacleDistance, int upwardObstacleDistance, int downwardObstacleDistance) {
        this.horizontalObstacleDistance = horizontalObstacleDistance;
        this.upwardObstacleDistance = upwardObstacleDistance;
        this.downwardObstacleDistance = downwardObstacleDistance;
    }

    public List<Integer> getHorizontalObstacleDistance() { return horizontalObstacleDistance; }
    public int getUpwardObstacleDistance() { return upwardObstacleDistance; }
    public int getDownwardObstacleDistance() { return downwardObstacleDistance; }
}
