// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.aircraft.rtk;

import dji.rtk.CoordinateSystem;
import dji.sdk.keyvalue.key.FlightControllerKey;
import dji.sdk.keyvalue.key.KeyTools;
import dji.sdk.keyvalue.value.common.LocationCoordinate3D;
import dji.sdk.keyvalue.value.rtkbasestation.RTKCustomNetworkSetting;
import dji.sdk.keyvalue.value.rtkbasestation.RTKReferenceStationSource;
import dji.sdk.keyvalue.value.rtkbasestation.RTKServiceState;
import dji.sdk.keyvalue.value.rtkbasestation.RTKStationConnetState;
import dji.sdk.keyvalue.value.rtkmobilestation.RTKError;
import dji.v5.common.callback.CommonCallbacks;
import dji.v5.common.error.StandInError;
import dji.v5.manager.KeyManager;
import dji.v5.manager.StandInAircraft;
import dji.v5.manager.aircraft.rtk.network.INetworkServiceInfoListener;
import dji.v5.manager.aircraft.rtk.station.ConnectedRTKStationInfo;
import dji.v5.manager.aircraft.rtk.station.ConnectedRTKStationInfoListener;
import dji.v5.manager.aircraft.rtk.station.RTKStationConnectStatusListener;
import dji.v5.manager.aircraft.rtk.station.RTKStationInfo;
import dji.v5.manager.aircraft.rtk.station.SearchRTKStationListener;
import dji.v5.manager.interfaces.INetworkRTKManager;
import dji.v5.manager.interfaces.IRTKCenter;
import dji.v5.manager.interfaces.IRTKStationManager;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The aircraft's RTK module. It is healthy while enabled and fed by its source: the custom network
 * service once started (no caster is reached: the settings are only kept), or the one base station
 * nearby once connected. While healthy, the RTK location is the aircraft's location.
 */
public class RTKCenter implements IRTKCenter {
    private static final RTKStationInfo NEARBY_STATION = new RTKStationInfo(1, "STANDIN-STATION-1");
    private static final RTKCenter INSTANCE = new RTKCenter();
    private final List<RTKSystemStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<RTKLocationInfoListener> locationListeners = new CopyOnWriteArrayList<>();
    private final NetworkService network = new NetworkService();
    private final Stations stations = new Stations();
    private volatile boolean enabled;
    private volatile boolean maintainAccuracy;
    private volatile RTKReferenceStationSource source = RTKReferenceStationSource.NONE;

    private RTKCenter() {
        KeyManager.getInstance().listen(KeyTools.createKey(FlightControllerKey.KeyAircraftLocation3D), this,
                (CommonCallbacks.KeyListener<LocationCoordinate3D>) (old, location) -> {
                    if (healthy()) for (RTKLocationInfoListener l : locationListeners) l.onUpdate(new RTKLocationInfo(location));
                });
    }

    public static IRTKCenter getInstance() { return INSTANCE; }

    private boolean healthy() {
        return enabled && (source == RTKReferenceStationSource.CUSTOM_NETWORK_SERVICE && network.corrections
                || source == RTKReferenceStationSource.BASE_STATION && stations.state == RTKStationConnetState.CONNECTED);
    }

    private RTKSystemState state() {
        // The error is always NO_ERROR, even when the module is enabled with no source feeding it;
        // the DJI SDK reports the module's actual error in this field.
        return new RTKSystemState(enabled, source, RTKError.NO_ERROR, healthy());
    }

    private void report() {
        RTKSystemState state = state();
        for (RTKSystemStateListener listener : stateListeners) listener.onUpdate(state);
        LocationCoordinate3D location = KeyManager.getInstance().getValue(KeyTools.createKey(FlightControllerKey.KeyAircraftLocation3D));
        if (state.getRtkHealthy() && location != null) {
            for (RTKLocationInfoListener listener : locationListeners) listener.onUpdate(new RTKLocationInfo(location));
        }
    }

    @Override
    public void setAircraftRTKModuleEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback) {
        this.enabled = enabled;
        report();
        callback.onSuccess();
    }

    @Override
    public void getAircraftRTKModuleEnabled(CommonCallbacks.CompletionCallbackWithParam<Boolean> callback) {
        callback.onSuccess(enabled);
    }

    @Override
    public void setRTKReferenceStationSource(RTKReferenceStationSource source, CommonCallbacks.CompletionCallback callback) {
        this.source = source;
        report();
        callback.onSuccess();
    }

    @Override
    public void getRTKReferenceStationSource(CommonCallbacks.CompletionCallbackWithParam<RTKReferenceStationSource> callback) {
        callback.onSuccess(source);
    }

    @Override
    public void setRTKMaintainAccuracyEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback) {
        maintainAccuracy = enabled;
        // Only the flag is stored here: no state, location or listener in this stub depends on it.
        callback.onSuccess();
    }

    @Override
    public void addRTKSystemStateListener(RTKSystemStateListener listener) {
        stateListeners.add(listener);
        listener.onUpdate(state());
    }

    @Override
    public void removeRTKSystemStateListener(RTKSystemStateListener listener) { stateListeners.remove(listener); }

    @Override
    public void addRTKLocationInfoListener(RTKLocationInfoListener listener) {
        locationListeners.add(listener);
        LocationCoordinate3D location = KeyManager.getInstance().getValue(KeyTools.createKey(FlightControllerKey.KeyAircraftLocation3D));
        if (healthy() && location != null) listener.onUpdate(new RTKLocationInfo(location));
    }

    @Override
    public void removeRTKLocationInfoListener(RTKLocationInfoListener listener) { locationListeners.remove(listener); }

    @Override
    public INetworkRTKManager getCustomRTKManager() { return network; }

    @Override
    public IRTKStationManager getRtkStationManager() { return stations; }

    private class NetworkService implements INetworkRTKManager {
        private final List<INetworkServiceInfoListener> listeners = new CopyOnWriteArrayList<>();
        private volatile RTKCustomNetworkSetting settings;
        private volatile RTKServiceState state = RTKServiceState.DISABLED;
        private volatile boolean corrections;

        /** A step of a started service, dropped once it is stopped. */
        private void later(Runnable step, long delayMs) {
            StandInAircraft.CLOCK.schedule(() -> {
                if (state != RTKServiceState.DISABLED) step.run();
            }, delayMs, TimeUnit.MILLISECONDS);
        }

        @Override
        public RTKCustomNetworkSetting getCustomNetworkRTKSettings() { return settings; }

        @Override
        public void setCustomNetworkRTKSettings(RTKCustomNetworkSetting settings) { this.settings = settings; }

        @Override
        public void startNetworkRTKService(CoordinateSystem coordinateSystem, CommonCallbacks.CompletionCallback callback) {
            if (settings == null) {
                callback.onFailure(new StandInError("NO_SETTINGS", "No custom network RTK settings"));
                return;
            }
            // The module gets corrections first; the service then reports that it transmits.
            setState(RTKServiceState.CONNECTING);
            later(() -> {
                corrections = true;
                report();
            }, 300);
            later(() -> setState(RTKServiceState.TRANSMITTING), 600);
            callback.onSuccess();
        }

        @Override
        public void stopNetworkRTKService(CommonCallbacks.CompletionCallback callback) {
            corrections = false;
            setState(RTKServiceState.DISABLED);
            callback.onSuccess();
        }

        private void setState(RTKServiceState newState) {
            state = newState;
            report();
            for (INetworkServiceInfoListener listener : listeners) listener.onServiceStateUpdate(newState);
        }

        @Override
        public void addNetworkRTKServiceInfoListener(INetworkServiceInfoListener listener) {
            listeners.add(listener);
            listener.onServiceStateUpdate(state);
        }

        @Override
        public void removeNetworkRTKServiceInfoListener(INetworkServiceInfoListener listener) { listeners.remove(listener); }
    }

    private class Stations implements IRTKStationManager {
        private final List<SearchRTKStationListener> searchListeners = new CopyOnWriteArrayList<>();
        private final List<RTKStationConnectStatusListener> statusListeners = new CopyOnWriteArrayList<>();
        private final List<ConnectedRTKStationInfoListener> infoListeners = new CopyOnWriteArrayList<>();
        private volatile RTKStationConnetState state = RTKStationConnetState.IDLE;

        private void setState(RTKStationConnetState newState) {
            state = newState;
            for (RTKStationConnectStatusListener listener : statusListeners) listener.onUpdate(newState);
        }

        @Override
        public void startSearchRTKStation(CommonCallbacks.CompletionCallback callback) {
            setState(RTKStationConnetState.SCANNING);
            // The one station is reported at once, within this call, and the state stays SCANNING
            // until stopSearchRTKStation; a real search reports stations as the radio finds them.
            for (SearchRTKStationListener listener : searchListeners) listener.onUpdate(Collections.singletonList(NEARBY_STATION));
            callback.onSuccess();
        }

        @Override
        public void stopSearchRTKStation(CommonCallbacks.CompletionCallback callback) {
            if (state == RTKStationConnetState.SCANNING) setState(RTKStationConnetState.IDLE);
            callback.onSuccess();
        }

        @Override
        public void startConnectToRTKStation(int stationId, CommonCallbacks.CompletionCallback callback) {
            if (stationId != NEARBY_STATION.getStationId()) {
                callback.onFailure(new StandInError("STATION_NOT_FOUND", "No station " + stationId));
                return;
            }
            // The state goes from CONNECTING to CONNECTED within this one call, with no delay, so
            // listeners see both states before the callback; unlike the network service, nothing
            // is scheduled on the clock.
            setState(RTKStationConnetState.CONNECTING);
            ConnectedRTKStationInfo info = new ConnectedRTKStationInfo(stationId, NEARBY_STATION.getStationName());
            for (ConnectedRTKStationInfoListener listener : infoListeners) listener.onUpdate(info);
            setState(RTKStationConnetState.CONNECTED);
            report();
            callback.onSuccess();
        }

        @Override
        public void addSearchRTKStationListener(SearchRTKStationListener listener) { searchListeners.add(listener); }

        @Override
        public void removeSearchRTKStationListener(SearchRTKStationListener listener) { searchListeners.remove(listener); }

        @Override
        public void addRTKStationConnectStatusListener(RTKStationConnectStatusListener listener) {
            statusListeners.add(listener);
            listener.onUpdate(state);
        }

        @Override
        public void removeRTKStationConnectStatusListener(RTKStationConnectStatusListener listener) { statusListeners.remove(listener); }

        @Override
        public void addConnectedRTKStationInfoListener(ConnectedRTKStationInfoListener listener) { infoListeners.add(listener); }

        @Override
        public void removeConnectedRTKStationInfoListener(ConnectedRTKStationInfoListener listener) { infoListeners.remove(listener); }
    }
}
