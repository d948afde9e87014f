// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.value.camera;

public class GeneratedMediaFileInfo {
    private final MediaFileType type;
    private final int index;
    private final DateTime createTime;
    private final long fileSize;

    public GeneratedMediaFileInfo(MediaFileType type, int index, DateTime createTime, long fileSize) {
        this.type = type;
        this.index = index;
        this.createTime = createTime;
        this.fileSize = fileSize;
    }

    public MediaFileType getType() { return type; }
    public int getIndex() { return index; }
    public DateTime getCreateTime() { return createTime; }
    public long getFileSize() { return fileSize; }

    /**
     * The create time is left out, so two files that differ only in time print the same.
     */
    @Override
    public String toString() { return type + " #" + index + " (" + fileSize + " bytes)"; }
}
