// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.value.rtkmobilestation;

/** RTK system error; the stand-in's RTK never fails. */
public enum RTKError {
    NO_ERROR;

    public int value() {
        return ordinal();
    }
}
