// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.aircraft.virtualstick;

import dji.sdk.keyvalue.value.flightcontroller.FlightControlAuthorityChangeReason;
import dji.sdk.keyvalue.value.flightcontroller.VirtualStickFlightControlParam;
import dji.v5.common.callback.CommonCallbacks;
import dji.v5.common.error.StandInError;
import dji.v5.manager.StandInAircraft;
import dji.v5.manager.interfaces.IVirtualStickManager;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Sticks move the aircraft only while virtual stick and its advanced mode are enabled. */
public class VirtualStickManager implements IVirtualStickManager {
    private static final VirtualStickManager INSTANCE = new VirtualStickManager();
    private final List<VirtualStickStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean enabled;
    private volatile boolean advancedMode;

    public static VirtualStickManager getInstance() { return INSTANCE; }

    @Override
    public void enableVirtualStick(CommonCallbacks.CompletionCallback callback) {
        enabled = true;
        report(true);
        callback.onSuccess();
    }

    @Override
    public void disableVirtualStick(CommonCallbacks.CompletionCallback callback) {
        if (!enabled) {
            callback.onFailure(new StandInError("CONTROL_AUTH_HAS_NO_CONTROL_AUTH", "Virtual stick has no control authority"));
            return;
        }
        enabled = false;
        StandInAircraft.fly(new VirtualStickFlightControlParam(0.0, 0.0, 0.0, 0.0, null, null, null, null));
        report(true);
        callback.onSuccess();
    }

    @Override
    public void setVirtualStickAdvancedModeEnabled(boolean enabled) {
        advancedMode = enabled;
        report(false);
    }

    @Override
    public void sendVirtualStickAdvancedParam(VirtualStickFlightControlParam param) {
        if (enabled && advancedMode) StandInAircraft.fly(param);
    }

    @Override
    public void setVirtualStickStateListener(VirtualStickStateListener listener) {
        listeners.add(listener);
        listener.onVirtualStickStateUpdate(state());
    }

    @Override
    public void removeVirtualStickStateListener(VirtualStickStateListener listener) {
        listeners.remove(listener);
    }

    private VirtualStickState state() {
        return new VirtualStickState(enabled, advancedMode, enabled ? "MSDK" : "RC");
    }

    private void report(boolean authorityChanged) {
        for (VirtualStickStateListener listener : listeners) {
            listener.onVirtualStickStateUpdate(state());
            if (authorityChanged) listener.onChangeReasonUpdate(FlightControlAuthorityChangeReason.MSDK_REQUEST);
        }
    }
}
