/*
 * Connects to a USB printer and reports each outcome to the Handler as a message carrying one of
 * the CONNECT_ codes. usbAutoConn finds a device with a printer-class interface and gets USB
 * permission if needed through a one-shot broadcast receiver. It then hands an intent carrying the
 * device to open, which creates the PrinterInstance that getPrinter returns. close releases both
 * the pending receiver and the connection.
 */
package com.fentalio.sxprinter;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;

import com.android.print.sdk.PrinterInstance;
import com.fentalio.utils.LogUtil;

/**
 * 赛想USB打印机操作：连接结果通过 Handler 通知，101 连接成功，102 连接失败，103 连接关闭，104 没有打印机
 */
public class UsbOperation implements IPrinterOperation {

    public static final int CONNECT_SUCCESS = 101;
    public static final int CONNECT_FAILED = 102;
    public static final int CONNECT_CLOSED = 103;
    public static final int CONNECT_NO_DEVICE = 104;

    private static final String ACTION_USB_PERMISSION = "com.fentalio.sxprinter.USB_PERMISSION";

    private final Context mContext;
    private final Handler mHandler;
    private PrinterInstance mPrinter;
    /**
     * At most one permission receiver is registered at a time. It is cleared when it fires, when a
     * new request starts, and on close.
     */
    private BroadcastReceiver permissionReceiver;

    public UsbOperation(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * 打开授权结果（或选择结果）中的USB打印机
     */
    @Override
    public void open(Intent data) {
        // Accepts both the locally built intent and the system's permission result, since both
        // carry the device under EXTRA_DEVICE. A null intent or a missing device sends
        // CONNECT_NO_DEVICE.
        UsbDevice device = data == null ? null : (UsbDevice) data.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (device == null) {
            mHandler.obtainMessage(CONNECT_NO_DEVICE).sendToTarget();
            return;
        }
        mPrinter = new PrinterInstance(mContext, device);
        if (mPrinter.openConnection()) {
            mHandler.obtainMessage(CONNECT_SUCCESS).sendToTarget();
        } else {
            // Cleared on failure so that getPrinter returns null rather than an unopened printer.
            mPrinter = null;
            mHandler.obtainMessage(CONNECT_FAILED).sendToTarget();
        }
    }

    @Override
    public void chooseDevice() {
        usbAutoConn((UsbManager) mContext.getSystemService(Context.USB_SERVICE));
    }

    @Override
    public void close() {
        // CONNECT_CLOSED is sent only when a printer was open. With no connection, close only
        // drops any pending permission receiver.
        unregisterPermissionReceiver();
        if (mPrinter != null) {
            mPrinter.closeConnection();
            mPrinter = null;
            mHandler.obtainMessage(CONNECT_CLOSED).sendToTarget();
        }
    }

    @Override
    public PrinterInstance getPrinter() {
        return mPrinter;
    }

    /**
     * 连接第一台打印机类USB设备，未授权时先申请授权
     */
    @Override
    public void usbAutoConn(UsbManager usbManager) {
        UsbDevice printer = null;
        // The inner loop stops once a printer is found, so the first printer-class device in the
        // map's iteration order wins. Later devices are still visited but not taken.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount() && printer == null; i++) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    printer = device;
                }
            }
        }
        if (printer == null) {
            LogUtil.e("赛想打印机：没有USB打印机");
            mHandler.obtainMessage(CONNECT_NO_DEVICE).sendToTarget();
            return;
        }
        Intent intent = new Intent(ACTION_USB_PERMISSION);
        intent.putExtra(UsbManager.EXTRA_DEVICE, printer);
        // With permission already granted, the device is opened at once on the calling thread,
        // without any broadcast.
        if (usbManager.hasPermission(printer)) {
            open(intent);
            return;
        }
        // Any earlier receiver is dropped first, so repeated calls never leave several receivers
        // registered.
        unregisterPermissionReceiver();
        permissionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent result) {
                // The receiver unregisters itself before acting, so it handles a single result. A
                // denial is reported as CONNECT_FAILED.
                unregisterPermissionReceiver();
                if (result.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    open(result);
                } else {
                    mHandler.obtainMessage(CONNECT_FAILED).sendToTarget();
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(permissionReceiver, new IntentFilter(ACTION_USB_PERMISSION), Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(permissionReceiver, new IntentFilter(ACTION_USB_PERMISSION));
        }
        // 系统在授权结果中填入设备和授权结果，需可变的 PendingIntent
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        // setPackage limits the permission broadcast to this app, matching the receiver registered
        // above.
        usbManager.requestPermission(printer, PendingIntent.getBroadcast(mContext, 0,
                new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()), flags));
    }

    /**
     * 本类只做USB连接，没有蓝牙打印机
     */
    @Override
    public void btAutoConn(Context context, Handler handler) {
        // Reports through the handler passed in here, not the one given to the constructor.
        handler.obtainMessage(CONNECT_NO_DEVICE).sendToTarget();
    }

    private void unregisterPermissionReceiver() {
        if (permissionReceiver != null) {
            mContext.unregisterReceiver(permissionReceiver);
            permissionReceiver = null;
        }
    }
}
