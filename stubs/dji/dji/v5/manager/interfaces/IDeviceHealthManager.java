// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.interfaces;

import dji.v5.manager.diagnostic.DJIDeviceHealthInfo;
import dji.v5.manager.diagnostic.DJIDeviceHealthInfoChangeListener;
import java.util.List;

public interface IDeviceHealthManager {
    List<DJIDeviceHealthInfo> getCurrentDJIDeviceHealthInfos();

    void addDJIDeviceHealthInfoChangeListener(DJIDeviceHealthInfoChangeListener listener);

    void removeDJIDeviceHealthInfoChangeListener(DJIDeviceHealthInfoChangeListener listener);
}
