// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.key;

import dji.sdk.keyvalue.value.common.ComponentIndexType;
import dji.sdk.keyvalue.value.remotecontroller.RemoteBatteryInfo;

public class RemoteControllerKey {
    /**
     * Because the prefix differs from FlightControllerKey's, an identifier here can never equal
     * one made there.
     */
    private static <T> DJIKeyInfo<T> key(String name) { return new DJIKeyInfo<>("RemoteController." + name); }

    public static final DJIKeyInfo<Boolean> KeyConnection = key("Connection");
    public static final DJIKeyInfo<RemoteBatteryInfo> KeyBatteryInfo = key("BatteryInfo");
    /** Stick positions run from -660 to 660. */
    public static final DJIKeyInfo<Integer> KeyStickLeftHorizontal = key("StickLeftHorizontal");
    public static final DJIKeyInfo<Integer> KeyStickLeftVertical = key("StickLeftVertical");
    public static final DJIKeyInfo<Integer> KeyStickRightHorizontal = key("StickRightHorizontal");
    public static final DJIKeyInfo<Integer> KeyStickRightVertical = key("StickRightVertical");
    public static final DJIKeyInfo<Boolean> KeyCustomButton1Down = key("CustomButton1Down");
    public static final DJIKeyInfo<Boolean> KeyCustomButton2Down = key("CustomButton2Down");
    public static final DJIKeyInfo<Boolean> KeyShutterButtonDown = key("ShutterButtonDown");
    public static final DJIKeyInfo<Boolean> KeyPauseButtonDown = key("PauseButtonDown");
    public static final DJIKeyInfo<ComponentIndexType> KeyControllingGimbal = key("ControllingGimbal");
}
