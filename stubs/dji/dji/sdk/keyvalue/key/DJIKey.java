// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.key;

import dji.sdk.keyvalue.value.common.ComponentIndexType;
import java.util.Objects;

/** A key info bound to a component index; two keys with the same info and index are equal. */
public class DJIKey<T> {
    private final String keyIdentifier;
    private final ComponentIndexType componentIndexType;

    DJIKey(String keyIdentifier, ComponentIndexType componentIndexType) {
        this.keyIdentifier = keyIdentifier;
        this.componentIndexType = componentIndexType;
    }

    public String getKeyIdentifier() { return keyIdentifier; }
    public ComponentIndexType getComponentIndexType() { return componentIndexType; }

    @Override
    public boolean equals(Object o) {
        return o instanceof DJIKey && keyIdentifier.equals(((DJIKey<?>) o).keyIdentifier)
                && componentIndexType == ((DJIKey<?>) o).componentIndexType;
    }

    @Override
    public int hashCode() { return Objects.hash(keyIdentifier, componentIndexType); }

    @Override
    public String toString() { return keyIdentifier + "@" + componentIndexType; }

    public static class ActionKey<P, R> extends DJIKey<R> {
        ActionKey(String keyIdentifier, ComponentIndexType componentIndexType) {
            super(keyIdentifier, componentIndexType);
        }
    }
}
