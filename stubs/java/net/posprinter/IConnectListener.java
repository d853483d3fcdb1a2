package net.posprinter;

/**
 * Stand-in for the Xprinter SDK's connection listener (the SDK is not on Maven Central). Codes
 * given by the stand-in connection: 1 connected, 2 connect failed.
 */
public interface IConnectListener {
    void onStatus(int code, String connectInfo, String msg);
}
