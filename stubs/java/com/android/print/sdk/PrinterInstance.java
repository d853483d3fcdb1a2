package com.android.print.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Sx (赛想) printer SDK's PrinterInstance (the vendor SDK is not on Maven
 * Central). A printer is a device: openConnection opens the USB device on the system UsbManager
 * (attached and permitted); what is printed while open is kept in {@link #getSent()} (text as
 * sent, "[init]", "[printer c=v]", "[font w,h,bold,underline]", "[bitmap WxH]"). Nothing is kept
 * while the connection is closed.
 */
public class PrinterInstance {

    private final Context context;
    private final UsbDevice device;
    private final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
    private UsbDeviceConnection connection;

    public PrinterInstance(Context context, UsbDevice device) {
        this.context = context;
        this.device = device;
    }

    public synchronized boolean openConnection() {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (device == null || !manager.getDeviceList().containsKey(device.getDeviceName())
                || !manager.hasPermission(device)) {
            return false;
        }
        connection = manager.openDevice(device);
        return connection != null;
    }

    public synchronized void closeConnection() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    public List<String> getSent() {
        return sent;
    }

    private synchronized void send(String entry) {
        if (connection != null) {
            sent.add(entry);
        }
    }

    public void init() {
        send("[init]");
    }

    public void printText(String text) {
        send(text);
    }

    public void setPrinter(int command, int value) {
        send("[printer " + command + "=" + value + "]");
    }

    public void setFont(int width, int height, int bold, int underline) {
        send("[font " + width + "," + height + "," + bold + "," + underline + "]");
    }

    public void printImage(Bitmap bitmap) {
        send("[bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
    }
}
