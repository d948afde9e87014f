// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.value.camera;

public enum MediaFileType {
    JPEG, MP4, MOV, DNG, WITHOUT_FUSION, CLC, CLI, IMU, RTK, RTL, RTB, RTS, MET, SIG, LRF, THM, SCR, UNKNOWN, RPOS, LDRT, RPT, UL_CTRL_INFO, UL_CTRL_INFO_LZ4, SEQ, PPK_RAW, PPK_OBS, PPK_NAV, PANORAMA, CNDG, AUDIO, LDR, PAYLOAD_WIDGET_JSON, TIMESTAMP, PHOTO_FOLDER, VIDEO_FOLDER, FOLDER_ATTR, TIFF, TS, HEIF, ZIP, TIFF_SEQ
}
