// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.value.camera;

import dji.sdk.keyvalue.value.common.EnCodingType;
import dji.sdk.keyvalue.value.common.RelativePosition;

/** Text added to the names of the files the camera writes. */
public class CustomExpandNameSettings {
    private final EnCodingType encoding;
    private final RelativePosition position;
    private final String text;
    private final int priority;
    private final boolean forceCreateFolder;

    public CustomExpandNameSettings(EnCodingType encoding, RelativePosition position, String text, int priority, boolean forceCreateFolder) {
        this.encoding = encoding;
        this.position = position;
        this.text = text;
        this.priority = priority;
        this.forceCreateFolder = forceCreateFolder;
    }

    public EnCodingType getEncoding() { return encoding; }
    public RelativePosition getPosition() { return position; }
    public String getText() { return text; }
    public int getPriority() { return priority; }
    public boolean isForceCreateFolder() { return forceCreateFolder; }
}
