// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.aircraft.perception.data;

public enum ObstacleAvoidanceType {
    BRAKE, CLOSE
}
