// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.value.common;

public enum ComponentIndexType {
    LEFT_OR_MAIN, PORT_1
}
