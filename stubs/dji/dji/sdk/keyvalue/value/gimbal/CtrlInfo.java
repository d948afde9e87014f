// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.value.gimbal;

/** Extra control options of a gimbal rotation; the stand-in's gimbal has none. */
public class CtrlInfo {
}
