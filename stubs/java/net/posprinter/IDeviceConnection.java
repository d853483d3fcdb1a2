package net.posprinter;

/**
 * Stand-in for the Xprinter SDK's device connection (the SDK is not on Maven Central).
 */
public interface IDeviceConnection {
    void connect(String address, IConnectListener listener);

    void close();

    boolean isConnect();
}
