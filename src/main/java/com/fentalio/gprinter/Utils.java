/*
 * Finds a connected USB device by name through the system UsbManager, and shows short on-screen
 * messages through one shared Toast.
 */
package com.fentalio.gprinter;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.Toast;

import com.fentalio.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class Utils {

    /**
     * Shared by every call to toast(); it is created on first use.
     */
    private static Toast toast;

    /**
     * Tries usbName first as a key of the device map. On a miss it logs each device it checks and
     * returns the first whose getDeviceName equals usbName, or null when none match.
     */
    public static UsbDevice getUsbDeviceFromName(Context context, String usbName) {

        LogUtil.e("getUsbDeviceFromName usbName = " + usbName);

        UsbDevice usbDevice;

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        HashMap<String, UsbDevice> usbDeviceList = usbManager.getDeviceList();

        usbDevice = usbDeviceList.get(usbName);

        if(usbDevice == null) {
            for (Map.Entry<String, UsbDevice> entry : usbDeviceList.entrySet()) {
                UsbDevice device = entry.getValue();
                LogUtil.i("key:"+entry.getKey()+", device: "+device.toString());

                if(usbName.equals(device.getDeviceName())) {
                    return device;
                }
            }
        }

        return usbDevice;
    }

    /**
     * One Toast is kept and reused, so a new message replaces the shown text instead of queueing
     * behind it. It holds the application context, which outlives any activity.
     */
    public static void toast(Context context, String msg) {
        if(toast == null)
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        else
            toast.setText(msg);
        toast.show();
    }
}
