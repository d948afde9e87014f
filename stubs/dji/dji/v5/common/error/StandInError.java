// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.common.error;

/** The errors the stand-in answers with. */
public class StandInError implements IDJIError {
    private final String errorCode;
    private final String description;

    public StandInError(String errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    @Override
    public String errorCode() { return errorCode; }

    @Override
    public String description() { return description; }

    @Override
    public String toString() { return errorCode + ": " + description; }
}
