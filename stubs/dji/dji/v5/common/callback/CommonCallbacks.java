// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.common.callback;

import dji.v5.common.error.IDJIError;

public class CommonCallbacks {
    public interface CompletionCallback {
        void onSuccess();

        void onFailure(IDJIError error);
    }

    public interface CompletionCallbackWithParam<T> {
        void onSuccess(T t);

        void onFailure(IDJIError error);
    }

    public interface KeyListener<T> {
        void onValueChange(T oldValue, T newValue);
    }
}
