package com.sunmi.externalprinterlibrary.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Sunmi external printer library's SunmiPrinterApi (Sunmi NT210 over USB; the
 * library is not on Maven Central). A printer is a device: connectPrinter looks for an attached,
 * permitted USB device with a printer-class interface in the system UsbManager, opens it and
 * reports through the caller's ConnectCallback. What is printed while connected is kept in
 * {@link #getSent()} (text as sent, "[bold on]"/"[bold off]", "[align n]", "[bitmap WxH]").
 */
public class SunmiPrinterApi {

    private static final SunmiPrinterApi INSTANCE = new SunmiPrinterApi();

    private final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
    private UsbDeviceConnection connection;

    public static SunmiPrinterApi getInstance() {
        return INSTANCE;
    }

    public List<String> getSent() {
        return sent;
    }

    public synchronized void connectPrinter(Context context, SunmiPrinter printer, ConnectCallback callback) throws PrinterException {
        if (context == null || callback == null) {
            throw new PrinterException("context and callback are required");
        }
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice found = null;
        for (UsbDevice device : manager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount() && found == null; i++) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER
                        && manager.hasPermission(device)) {
                    found = device;
                }
            }
        }
        if (connection != null) {
            connection.close();
        }
        connection = found == null ? null : manager.openDevice(found);
        if (connection != null) {
            callback.onSuccess();
        } else {
            callback.onFailed();
        }
    }

    public synchronized boolean isConnected() throws PrinterException {
        return connection != null;
    }

    public synchronized void disconnectPrinter(Context context) throws PrinterException {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    private synchronized void send(String entry) throws PrinterException {
        if (connection == null) {
            throw new PrinterException("printer not connected");
        }
        sent.add(entry);
    }

    public void printText(String text) throws PrinterException {
        send(text);
    }

    public void enableBold(boolean bold) throws PrinterException {
        send(bold ? "[bold on]" : "[bold off]");
    }

    public void setAlignMode(int align) throws PrinterException {
        send("[align " + align + "]");
    }

    public void printBitmap(Bitmap bitmap, int mode) throws PrinterException {
        send("[bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
    }
}
