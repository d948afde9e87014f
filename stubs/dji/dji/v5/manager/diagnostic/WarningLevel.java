// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.diagnostic;

public enum WarningLevel {
    NORMAL, NOTICE, CAUTION, WARNING, SERIOUS_WARNING, UNKNOWN
}
