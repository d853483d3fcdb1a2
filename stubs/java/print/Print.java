package print;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the HPRT printer SDK's Print class (the vendor SDK is not on Maven Central). A
 * printer is a device: PortOpen opens the USB device the system UsbManager gives (0 on success,
 * -1 when the device is not attached or not permitted); what is printed while the port is open is
 * kept in {@link #SENT} (text as sent, "[bold on]"/"[bold off]", "[bitmap WxH]") for a run or test
 * to read. Printing with no open port returns -1 and keeps nothing.
 */
public class Print {

    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

    private static UsbDeviceConnection connection;

    public static synchronized int PortOpen(Context context, UsbDevice device) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (device == null || !manager.getDeviceList().containsKey(device.getDeviceName())
                || !manager.hasPermission(device)) {
            return -1;
        }
        PortClose();
        connection = manager.openDevice(device);
        return connection == null ? -1 : 0;
    }

    public static synchronized boolean PortClose() {
        if (connection == null) {
            return false;
        }
        connection.close();
        connection = null;
        return true;
    }

    static synchronized int record(String entry) {
        if (connection == null) {
            return -1;
        }
        SENT.add(entry);
        return 0;
    }

    public static int PrintText(String text) {
        return record(text);
    }

    public static int PrintBitmap(Bitmap bitmap, int alignment, int mode) {
        return record("[bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
    }
}
