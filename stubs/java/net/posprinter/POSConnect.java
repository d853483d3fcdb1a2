package net.posprinter;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

/**
 * Stand-in for the Xprinter SDK's POSConnect (the SDK is not on Maven Central). A printer is a
 * device: a USB connection (type 1) opens the attached, permitted USB device of the given name
 * on the system UsbManager and reports 1 (connected) or 2 (failed) to the caller's listener.
 */
public class POSConnect {

    public static final int DEVICE_TYPE_USB = 1;

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Only USB connections are made here; other types give null. */
    public static IDeviceConnection createDevice(int type) {
        if (type != DEVICE_TYPE_USB || appContext == null) {
            return null;
        }
        return new UsbConnection(appContext);
    }

    private static class UsbConnection implements IDeviceConnection {
        private final Context context;
        private UsbDeviceConnection connection;

        UsbConnection(Context context) {
            this.context = context;
        }

        @Override
        public synchronized void connect(String address, IConnectListener listener) {
            UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            UsbDevice device = address == null ? null : manager.getDeviceList().get(address);
            if (device != null && manager.hasPermission(device)) {
                connection = manager.openDevice(device);
            }
            if (listener != null) {
                if (connection != null) {
                    listener.onStatus(1, address, "connect success");
                } else {
                    listener.onStatus(2, address, "connect fail");
                }
            }
        }

        @Override
        public synchronized void close() {
            if (connection != null) {
                connection.close();
                connection = null;
            }
        }

        @Override
        public synchronized boolean isConnect() {
            return connection != null;
        }
    }
}
