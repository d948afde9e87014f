// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.aircraft.simulator;

import dji.v5.common.callback.CommonCallbacks;
import dji.v5.manager.StandInAircraft;

public class SimulatorManager {
    private static final SimulatorManager INSTANCE = new SimulatorManager();

    public static SimulatorManager getInstance() { return INSTANCE; }

    /** Places the aircraft on the ground at the settings' coordinate. */
    public void enableSimulator(InitializationSettings settings, CommonCallbacks.CompletionCallback callback) {
        StandInAircraft.placeAt(settings.getLocation(), settings.getSatelliteCount());
        callback.onSuccess();
    }
}
