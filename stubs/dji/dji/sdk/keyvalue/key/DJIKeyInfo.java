// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.key;

/** Names one value of a component; T is the type of that value. */
public class DJIKeyInfo<T> {
    private final String identifier;

    public DJIKeyInfo(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() { return identifier; }
}
