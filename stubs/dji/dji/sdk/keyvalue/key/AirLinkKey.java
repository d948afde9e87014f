// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.key;

import dji.sdk.keyvalue.value.airlink.LinkQualityInfo;

public class AirLinkKey {
    public static final DJIKeyInfo<LinkQualityInfo> KeyWlmLinkQualityLevel = new DJIKeyInfo<>("AirLink.WlmLinkQualityLevel");
}
