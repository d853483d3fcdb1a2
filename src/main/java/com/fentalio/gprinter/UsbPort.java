package com.fentalio.gprinter;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * USB打印机端口：批量端点写入，UsbRequest 读取打印机回传
 */
public class UsbPort extends PortManager {

    private static final int TIMEOUT = 3000;
    private static final int MAX_TRANSFER = 16384;

    private final Context mContext;
    private final UsbDevice mUsbDevice;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint epOut;
    private UsbEndpoint epIn;
    private UsbRequest inRequest;

    public UsbPort(Context context, UsbDevice usbDevice) {
        mContext = context;
        mUsbDevice = usbDevice;
    }

    @Override
    public boolean openPort() {
        if (mContext == null || mUsbDevice == null) {
            return false;
        }
        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        if (!usbManager.hasPermission(mUsbDevice)) {
            return false;
        }
        // 取第一个带批量输出端点的接口
        for (int i = 0; i < mUsbDevice.getInterfaceCount() && usbInterface == null; i++) {
            UsbInterface intf = mUsbDevice.getInterface(i);
            UsbEndpoint out = null;
            UsbEndpoint in = null;
            for (int j = 0; j < intf.getEndpointCount(); j++) {
                UsbEndpoint ep = intf.getEndpoint(j);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        out = ep;
                    } else {
                        in = ep;
                    }
                }
            }
            if (out != null) {
                usbInterface = intf;
                epOut = out;
                epIn = in;
            }
        }
        if (usbInterface == null) {
            return false;
        }
        connection = usbManager.openDevice(mUsbDevice);
        if (connection == null || !connection.claimInterface(usbInterface, true)) {
            closePort();
            return false;
        }
        if (epIn != null) {
            inRequest = new UsbRequest();
            if (!inRequest.initialize(connection, epIn)) {
                inRequest = null;
            }
        }
        return true;
    }

    @Override
    public void writeDataImmediately(byte[] data) throws IOException {
        if (connection == null) {
            throw new IOException("port not open");
        }
        int offset = 0;
        while (offset < data.length) {
            int len = Math.min(MAX_TRANSFER, data.length - offset);
            int ret = connection.bulkTransfer(epOut, data, offset, len, TIMEOUT);
            if (ret < 0) {
                throw new IOException("usb write failed");
            }
            offset += ret;
        }
    }

    @Override
    public int readData(byte[] bytes) throws IOException {
        if (connection == null) {
            return -1;
        }
        if (inRequest == null) {
            return 0;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        if (!inRequest.queue(buffer, bytes.length)) {
            return -1;
        }
        return connection.requestWait() == inRequest ? buffer.position() : 0;
    }

    @Override
    public boolean closePort() {
        if (inRequest != null) {
            inRequest.close();
            inRequest = null;
        }
        if (connection != null) {
            if (usbInterface != null) {
                connection.releaseInterface(usbInterface);
            }
            connection.close();
            connection = null;
        }
        usbInterface = null;
        return true;
    }
}
