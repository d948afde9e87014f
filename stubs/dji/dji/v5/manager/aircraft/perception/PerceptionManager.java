// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.aircraft.perception;

import dji.v5.common.callback.CommonCallbacks;
import dji.v5.manager.aircraft.perception.data.ObstacleAvoidanceType;
import dji.v5.manager.aircraft.perception.data.ObstacleData;
import dji.v5.manager.aircraft.perception.data.PerceptionInfo;
import dji.v5.manager.aircraft.perception.listener.ObstacleDataListener;
import dji.v5.manager.aircraft.perception.listener.PerceptionInformationListener;
import dji.v5.manager.interfaces.IPerceptionManager;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The sensors see nothing (every reading at NOTHING_MM) until setObstacleData gives them an
 * obstacle; listeners hear the readings when they are added and whenever they change.
 */
public class PerceptionManager implements IPerceptionManager {
    public static final int NOTHING_MM = 60_000;
    private static final PerceptionManager INSTANCE = new PerceptionManager();
    private final List<ObstacleDataListener> obstacleListeners = new CopyOnWriteArrayList<>();
    private final List<PerceptionInformationListener> informationListeners = new CopyOnWriteArrayList<>();
    private volatile ObstacleData obstacleData =
            new ObstacleData(Collections.nCopies(360, NOTHING_MM), NOTHING_MM, NOTHING_MM);
    private volatile ObstacleAvoidanceType avoidanceType = ObstacleAvoidanceType.BRAKE;

    public static PerceptionManager getInstance() { return INSTANCE; }

    /** What the sensors read (the stand-in's input for obstacles). */
    public void setObstacleData(ObstacleData data) {
        obstacleData = data;
        for (ObstacleDataListener listener : obstacleListeners) listener.onUpdate(data);
    }

    @Override
    public void setObstacleAvoidanceType(ObstacleAvoidanceType type, CommonCallbacks.CompletionCallback callback) {
        avoidanceType = type;
        for (PerceptionInformationListener listener : informationListeners) listener.onUpdate(information());
        // The change always succeeds, at once and within this call; in the DJI SDK the setting
        // goes to the aircraft, and the callback can report a failure.
        callback.onSuccess();
    }

    @Override
    public void addObstacleDataListener(ObstacleDataListener listener) {
        obstacleListeners.add(listener);
        listener.onUpdate(obstacleData);
    }

    @Override
    public void removeObstacleDataListener(ObstacleDataListener listener) { obstacleListeners.remove(listener); }

    @Override
    public void addPerceptionInformationListener(PerceptionInformationListener listener) {
        informationListeners.add(listener);
        listener.onUpdate(information());
    }

    @Override
    public void removePerceptionInformationListener(PerceptionInformationListener listener) { informationListeners.remove(listener); }

    private PerceptionInfo information() {
        boolean on = avoidanceType != ObstacleAvoidanceType.CLOSE;
        return new PerceptionInfo(on, on, on);
    }
}
