// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.v5.manager.aircraft.virtualstick;

public class VirtualStickState {
    private final boolean virtualStickEnable;
    private final boolean virtualStickAdvancedModeEnabled;
    private final String currentFlightControlAuthorityOwner;

    public VirtualStickState(boolean virtualStickEnable, boolean virtualStickAdvancedModeEnabled, String currentFlightControlAuthorityOwner) {
        this.virtualStickEnable = virtualStickEnable;
        this.virtualStickAdvancedModeEnabled = virtualStickAdvancedModeEnabled;
        this.currentFlightControlAuthorityOwner = currentFlightControlAuthorityOwner;
    }

    public boolean isVirtualStickEnable() { return virtualStickEnable; }
    public boolean isVirtualStickAdvancedModeEnabled() { return virtualStickAdvancedModeEnabled; }
    public String getCurrentFlightControlAuthorityOwner() { return currentFlightControlAuthorityOwner; }
}
