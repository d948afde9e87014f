// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.common.error;

public interface IDJIError {
    String errorCode();

    String description();
}
