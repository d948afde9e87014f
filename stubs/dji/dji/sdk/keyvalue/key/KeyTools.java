// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.key;

import dji.sdk.keyvalue.value.common.ComponentIndexType;

/** Keys made without an index address the main component. */
public class KeyTools {
    public static <T> DJIKey<T> createKey(DJIKeyInfo<T> info) {
        return createKey(info, ComponentIndexType.LEFT_OR_MAIN);
    }

    public static <T> DJIKey<T> createKey(DJIKeyInfo<T> info, ComponentIndexType index) {
        return new DJIKey<>(info.getIdentifier(), index);
    }

    public static <P, R> DJIKey.ActionKey<P, R> createKey(DJIActionKeyInfo<P, R> info) {
        return createKey(info, ComponentIndexType.LEFT_OR_MAIN);
    }

    public static <P, R> DJIKey.ActionKey<P, R> createKey(DJIActionKeyInfo<P, R> info, ComponentIndexType index) {
        return new DJIKey.ActionKey<>(info.getIdentifier(), index);
    }
}
