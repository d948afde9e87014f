// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.diagnostic;

import dji.v5.manager.interfaces.IDeviceStatusManager;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The stand-in's aircraft is always in its normal state. */
public class DeviceStatusManager implements IDeviceStatusManager {
    private static final DeviceStatusManager INSTANCE = new DeviceStatusManager();
    private final List<DJIDeviceStatusChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final DJIDeviceStatus status = new DJIDeviceStatus("NORMAL", WarningLevel.NORMAL, "Ready");

    public static DeviceStatusManager getInstance() { return INSTANCE; }

    @Override
    public DJIDeviceStatus getCurrentDJIDeviceStatus() { return status; }

    @Override
    public void addDJIDeviceStatusChangeListener(DJIDeviceStatusChangeListener listener) { listeners.add(listener); }

    @Override
    public void removeDJIDeviceStatusChangeListener(DJIDeviceStatusChangeListener listener) { listeners.remove(listener); }
}
