// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.diagnostic;

import dji.v5.manager.interfaces.IDeviceHealthManager;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The stand-in's aircraft reports no health issue. */
public class DeviceHealthManager implements IDeviceHealthManager {
    private static final DeviceHealthManager INSTANCE = new DeviceHealthManager();
    private final List<DJIDeviceHealthInfoChangeListener> listeners = new CopyOnWriteArrayList<>();

    public static DeviceHealthManager getInstance() { return INSTANCE; }

    @Override
    public List<DJIDeviceHealthInfo> getCurrentDJIDeviceHealthInfos() { return Collections.emptyList(); }

    @Override
    public void addDJIDeviceHealthInfoChangeListener(DJIDeviceHealthInfoChangeListener listener) { listeners.add(listener); }

    @Override
    public void removeDJIDeviceHealthInfoChangeListener(DJIDeviceHealthInfoChangeListener listener) { listeners.remove(listener); }
}
