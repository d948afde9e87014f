// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.interfaces;

import dji.v5.common.callback.CommonCallbacks;
import dji.v5.manager.aircraft.perception.data.ObstacleAvoidanceType;
import dji.v5.manager.aircraft.perception.listener.ObstacleDataListener;
import dji.v5.manager.aircraft.perception.listener.PerceptionInformationListener;

public interface IPerceptionManager {
    void setObstacleAvoidanceType(ObstacleAvoidanceType type, CommonCallbacks.CompletionCallback callback);

    void addObstacleDataListener(ObstacleDataListener listener);

    void removeObstacleDataListener(ObstacleDataListener listener);

    void addPerceptionInformationListener(PerceptionInformationListener listener);

    void removePerceptionInformationListener(PerceptionInformationListener listener);
}
