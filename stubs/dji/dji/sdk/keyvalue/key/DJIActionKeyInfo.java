// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.key;

/** Names one action of a component, taking P and answering R. */
public class DJIActionKeyInfo<P, R> {
    private final String identifier;

    public DJIActionKeyInfo(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() { return identifier; }
}
