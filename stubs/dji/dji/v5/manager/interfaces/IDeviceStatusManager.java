// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.interfaces;

import dji.v5.manager.diagnostic.DJIDeviceStatus;
import dji.v5.manager.diagnostic.DJIDeviceStatusChangeListener;

public interface IDeviceStatusManager {
    DJIDeviceStatus getCurrentDJIDeviceStatus();

    void addDJIDeviceStatusChangeListener(DJIDeviceStatusChangeListener listener);

    void removeDJIDeviceStatusChangeListener(DJIDeviceStatusChangeListener listener);
}
