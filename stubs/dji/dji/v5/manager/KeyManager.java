// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager;

import dji.sdk.keyvalue.key.DJIKey;
import dji.sdk.keyvalue.value.common.EmptyMsg;
import dji.v5.common.callback.CommonCallbacks;
import dji.v5.common.error.IDJIError;
import dji.v5.common.error.StandInError;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The aircraft's key values (StandInAircraft gives the starting ones) and their listeners. A value
 * set is kept and sent to the key's listeners. Until the app is registered (SDKManager), reads,
 * writes and actions fail and listeners hear nothing.
 */
public class KeyManager {
    private final Map<DJIKey<?>, Object> values = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private static final KeyManager INSTANCE = new KeyManager();

    private static final class Registration {
        final DJIKey<?> key;
        final Object holder;
        final CommonCallbacks.KeyListener<Object> listener;

        @SuppressWarnings("unchecked")
        Registration(DJIKey<?> key, Object holder, CommonCallbacks.KeyListener<?> listener) {
            this.key = key;
            this.holder = holder;
            this.listener = (CommonCallbacks.KeyListener<Object>) listener;
        }
    }

    private KeyManager() {
        StandInAircraft.start(this);
    }

    public static KeyManager getInstance() { return INSTANCE; }

    public <T> void getValue(DJIKey<T> key, CommonCallbacks.CompletionCallbackWithParam<T> callback) {
        IDJIError error = refusal(key);
        if (error != null) callback.onFailure(error);
        else callback.onSuccess(getValue(key));
    }

    /** The current value, or null when there is none or the app is not registered. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getValue(DJIKey<T> key) {
        return SDKManager.getInstance().isRegistered() ? (T) values.get(key) : null;
    }

    public <T> void setValue(DJIKey<T> key, T value, CommonCallbacks.CompletionCallback callback) {
        if (!SDKManager.getInstance().isRegistered()) {
            callback.onFailure(notRegistered());
            return;
        }
        update(key, value);
        callback.onSuccess();
    }

    public <P, R> void performAction(DJIKey.ActionKey<P, R> key, CommonCallbacks.CompletionCallbackWithParam<R> callback) {
        performAction(key, null, callback);
    }

    @SuppressWarnings("unchecked")
    public <P, R> void performAction(DJIKey.ActionKey<P, R> key, P param, CommonCallbacks.CompletionCallbackWithParam<R> callback) {
        if (!SDKManager.getInstance().isRegistered()) callback.onFailure(notRegistered());
        else if (StandInAircraft.perform(key, param)) callback.onSuccess((R) new EmptyMsg());
        else callback.onFailure(new StandInError("NOT_SUPPORTED", "The aircraft can't do " + key));
    }

    /** With getOnce, the listener first hears the current value, if there is one. */
    public <T> void listen(DJIKey<T> key, Object holder, boolean getOnce, CommonCallbacks.KeyListener<T> listener) {
        T current;
        synchronized (this) {
            registrations.add(new Registration(key, holder, listener));
            current = getValue(key);
        }
        if (getOnce && current != null) listener.onValueChange(null, current);
    }

    public <T> void listen(DJIKey<T> key, Object holder, CommonCallbacks.KeyListener<T> listener) {
        listen(key, holder, false, listener);
    }

    public synchronized void cancelListen(DJIKey<?> key, Object holder) {
        registrations.removeIf(r -> r.key.equals(key) && r.holder == holder);
    }

    public synchronized void cancelListen(CommonCallbacks.KeyListener<?> listener) {
        registrations.removeIf(r -> r.listener == listener);
    }

    /** The aircraft's own value, registered or not. */
    synchronized Object valueOf(DJIKey<?> key) {
        return values.get(key);
    }

    /** Keeps the value and sends it to the key's listeners. */
    void update(DJIKey<?> key, Object value) {
        Object old;
        List<Registration> targets = new ArrayList<>();
        synchronized (this) {
            old = values.put(key, value);
            if (SDKManager.getInstance().isRegistered()) {
                for (Registration r : registrations) if (r.key.equals(key)) targets.add(r);
            }
        }
        for (Registration r : targets) r.listener.onValueChange(old, value);
    }

    private synchronized IDJIError refusal(DJIKey<?> key) {
        if (!SDKManager.getInstance().isRegistered()) return notRegistered();
        if (values.get(key) == null) return new StandInError("NOT_SUPPORTED", "The aircraft has no value for " + key);
        return null;
    }

    private static IDJIError notRegistered() {
        return new StandInError("NOT_REGISTERED", "The app is not registered");
    }
}
