// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.value.rtkbasestation;

public class RTKCustomNetworkSetting {
    private final String serverAddress;
    private final int port;
    private final String userName;
    private final String password;
    private final String mountPoint;

    public RTKCustomNetworkSetting(String serverAddress, int port, String userName, String password, String mountPoint) {
        this.serverAddress = serverAddress;
        this.port = port;
        this.userName = userName;
        this.password = password;
        this.mountPoint = mountPoint;
    }

    public String getServerAddress() { return serverAddress; }
    public int getPort() { return port; }
    public String getUserName() { return userName; }
    public String getPassword() { return password; }
    public String getMountPoint() { return mountPoint; }
}
