// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager;

import android.content.Context;
import dji.v5.common.error.IDJIError;
import dji.v5.common.error.StandInError;
import dji.v5.common.register.DJISDKInitEvent;
import dji.v5.manager.interfaces.SDKManagerCallback;

/**
 * Registration stays in force: registerApp() needs the app's key, there is none, so it always
 * answers onRegisterFailure. Until the callback kept here reports onRegisterSuccess, the aircraft
 * answers no key (see KeyManager). Only test code calls getCallback().onRegisterSuccess().
 */
public class SDKManager {
    private static final SDKManager INSTANCE = new SDKManager();
    private volatile SDKManagerCallback callback;
    private volatile boolean registered;

    public static SDKManager getInstance() { return INSTANCE; }

    public void init(Context context, SDKManagerCallback appCallback) {
        registered = false;
        callback = new SDKManagerCallback() {
            @Override public void onRegisterSuccess() {
                registered = true;
                appCallback.onRegisterSuccess();
            }
            @Override public void onRegisterFailure(IDJIError error) { appCallback.onRegisterFailure(error); }
            @Override public void onProductDisconnect(int productId) { appCallback.onProductDisconnect(productId); }
            @Override public void onProductConnect(int productId) { appCallback.onProductConnect(productId); }
            @Override public void onProductChanged(int productId) { appCallback.onProductChanged(productId); }
            @Override public void onInitProcess(DJISDKInitEvent event, int totalProcess) { appCallback.onInitProcess(event, totalProcess); }
            @Override public void onDatabaseDownloadProgress(long current, long total) { appCallback.onDatabaseDownloadProgress(current, total); }
        };
        callback.onInitProcess(DJISDKInitEvent.INITIALIZE_COMPLETE, 100);
    }

    public void registerApp() {
        callback.onRegisterFailure(new StandInError("REGISTRATION_FAILED", "No app key: the app is not registered"));
    }

    /** The callback given to init(); for test code only. */
    public SDKManagerCallback getCallback() { return callback; }

    public boolean isRegistered() { return registered; }
}
