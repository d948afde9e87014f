// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.value.camera;

public enum CameraAperture {
    F0_5, F0_7, F0_8, F0_9, F0_95, F1_0, F1_1, F1_2, F1_4, F1_6, F1_7, F1_8, F2, F2_2, F2_4, F2_5, F2_8, F3_2, F3_3, F3_4, F3_5, F4, F4_4, F4_5, F4_8, F5, F5_6, F6_3, F6_7, F6_8, F7_1, F8, F9, F9_5, F9_6, F10, F11, F13, F14, F16, F18, F19, F20, F22, F25, F27, F29, F32, F36, F38, F40, F45, F51, F54, F57, F64, F72, F76, F80, F90, F107, F128, F180, F256, UNKNOWN, F_AUTO
}
