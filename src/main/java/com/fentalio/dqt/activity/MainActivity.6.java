package com.fentalio.dqt.activity;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import com.fentalio.dialog.DialogSignature;
import com.fentalio.dqt.R;
import com.fentalio.dqt.callback.CalendarListener;
import com.fentalio.gprinter.DeviceConnFactoryManager;
import com.fentalio.gprinter.PrinterCommand;
import com.fentalio.gprinter.ThreadPool;
import com.fentalio.gprinter.Utils;
import com.fentalio.pos.UMSPayInterface;
import com.fentalio.utils.LogUtil;
import com.fentalio.utils.PreferencesUtils;
import com.fentalio.utils.SystemPropertiesUtils;
import com.fentalio.widget.LJWebView;
import com.gprinter.command.EscCommand;
import com.gprinter.command.LabelCommand;
import com.sunmi.externalprinterlibrary.api.ConnectCallback;
import com.sunmi.externalprinterlibrary.api.PrinterException;
import com.sunmi.externalprinterlibrary.api.SunmiPrinter;
import com.sunmi.externalprinterlibrary.api.SunmiPrinterApi;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import print.Print;

/**
 * Connects the USB printer chosen by the "DefaultPrint" preference ("hprt", "sunmi_nt210", "gp",
 * "sx" or unset) and handles the USB and printer-state broadcasts for it.
 */
public class MainActivity extends AppCompatActivity implements LJWebView.OpenFileChooserCallBack, LJWebView.PageListener, DialogSignature.DialogSignatureInterface, UMSPayInterface, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, CalendarListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    private PendingIntent mPermissionIntent;
    private UsbManager usbManager;
    private ThreadPool threadPool;
    HashMap<String, String> cameraMap;

    private boolean isHprtConnected;
    private boolean isSunMiNt210;
    private boolean isGpPrinterConnected;
    private int gpPrinterConnectCnt;
    private byte[] esc;
    private byte[] cpcl;
    private byte[] tsc;

    private BroadcastReceiver mGpBroadcastReceiver;

    private int printerId;
    private Handler mHandler;
    /**
     * True when any attached USB device matches a cameraMap entry. The key is the product ID and
     * the value is the vendor ID, both hex strings; "0404" parses to 1028. cameraMap must be
     * non-null, a non-hex entry throws NumberFormatException, and no attached devices gives false.
     */
    private boolean isCurrentDeviceConnected() {
        UsbManager  mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        LogUtil.i(TAG,"isCurrentDeviceConnected, size = " + (deviceList == null ? 0 : deviceList.size()));
        for (String key : deviceList.keySet()) {
            final UsbDevice usbDevice = deviceList.get(key);
            if (usbDevice == null) {
                continue;
            }
            LogUtil.i(TAG, Integer.toHexString(usbDevice.getProductId())+" - "+Integer.toHexString(usbDevice.getVendorId())+", 0404 = "+Integer.valueOf("0404", 16));
            for ( String k: cameraMap.keySet()) {
                if (Integer.valueOf(k, 16) == usbDevice.getProductId() && Integer.valueOf(cameraMap.get(k), 16) == usbDevice.getVendorId()) {
                    LogUtil.i(TAG,"匹配成功 = "+k+", "+cameraMap.get(k));
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * PortOpen returns 0 on success. Any other value, or an exception, leaves isHprtConnected
     * false. The lock on the activity keeps two opens from running together.
     */
    private void usbConnectHprt(UsbDevice usbDevice) {
        synchronized (this) {
            int ret = 0;
            try {
                ret = Print.PortOpen(MainActivity.this, usbDevice);
                if (ret != 0) {
                    isHprtConnected = false;
                    showMsg(getString(R.string.str_conn_fail_hprt));
                } else {
                    isHprtConnected = true;
                    showMsg(getString(R.string.str_conn_success_hprt));
                }
            } catch (Exception e) {
                isHprtConnected = false;
                showMsg(getString(R.string.str_conn_exception_hprt));
                e.printStackTrace();
            }
        }
    }

    /**
     * Only builds the receiver; it is not registered here. Its filter must include the permission,
     * attach, detach and "action_connect_state" actions it handles.
     */
    private void createPrintBroadcastReceiver() {
        mGpBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A switch on a null String throws NullPointerException, so every delivered intent
                // must carry an action.
                switch (action) {
                    case "com.android.example.USB_PERMISSION":  // 常规USB打印机的授权结果
                    case "com.PRINTSDKSample": // HPRT打印机的授权结果
                        synchronized (this) {
                            LogUtil.i("usb permission result : " + intent.getExtras());
                            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                            // A granted result with a null device is ignored. The Sunmi branch
                            // does not use the device, because the library finds the printer
                            // itself.
                            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) { // 成功授权
                                if (usbDevice != null) {
                                    LogUtil.i("permission ok for device " + usbDevice);
                                    if ("hprt".equals(PreferencesUtils.getInstance().getString("DefaultPrint"))) {
                                        usbConnectHprt(usbDevice);
                                    } else if ("sunmi_nt210".equals(PreferencesUtils.getInstance().getString("DefaultPrint"))) {
                                        connectSunmiUsbPrinter();
                                    } else {
                                        // 连接打印机
                                        usbConn(usbDevice);
                                    }
                                }
                            } else { // 授权失败
                                String productName = SystemPropertiesUtils.getProperty("ro.sunmi.productname", ""); // 取得产品型号，判断是否D3_PRO
                                // The retry runs only when the denial intent has no extras, the
                                // product is "D3_PRO" and gpPrinterConnectCnt is below 1. The
                                // counter rises only after connectGpUsbPrinter returns without
                                // throwing, and this class never lowers it, so there is at most
                                // one successful retry.
                                if (intent.getExtras() == null) {
                                    if ("D3_PRO".equals(productName) && gpPrinterConnectCnt < 1) {
                                        if (!"hprt".equals(PreferencesUtils.getInstance().getString("DefaultPrint")) && !"sunmi_nt210".equals(PreferencesUtils.getInstance().getString("DefaultPrint"))) { // 非HPRT、非商米NT210时重试连接佳博打印机
                                            try {
                                                connectGpUsbPrinter();
                                                gpPrinterConnectCnt++;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                LogUtil.e("permission unknown for usb device!");
                                            }
                                        }
                                    }
                                }
                                LogUtil.i("permission denied for device " + usbDevice);
                            }
                        }
                        break;
                    // Only the HPRT path reads the device from the extras.
                    // disconnectHprtUsbPrinter accepts null.
                    case UsbManager.ACTION_USB_DEVICE_DETACHED:
                        LogUtil.i("android.hardware.usb.action.USB_DEVICE_DETACHED");
                        if ("hprt".equals(PreferencesUtils.getInstance().getString("DefaultPrint"))) {
                            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                            disconnectHprtUsbPrinter(usbDevice);
                        } else if ("sunmi_nt210".equals(PreferencesUtils.getInstance().getString("DefaultPrint"))) {
                            disconnectSunmiPrinter();
                        } else {
                            mHandler.obtainMessage(7).sendToTarget(); // USB打印机断开
                        }
                        break;
                    // 接收 Gp 打印机连接状态的监听
                    case "action_connect_state":
                        // Missing extras default to -1, which matches no case. Only the disconnect
                        // message checks the id. The flag is updated for every id.
                        int state = intent.getIntExtra("state", -1);
                        int id = intent.getIntExtra("id", -1);
                        switch (state) {
                            case 144:  // 已断开
                                if (printerId == id) {
                                    showMsg(getString(R.string.str_conn_state_disconnect));
                                }
                                isGpPrinterConnected = false;
                                break;
                            case 288:  // 连接中
                                showMsg(getString(R.string.str_conn_state_connecting));
                                isGpPrinterConnected = false;
                                break;
                            case 1152:  // 已连接
                                showMsg(getString(R.string.str_conn_state_connected) + "\n" + getConnDeviceInfo());
                                isGpPrinterConnected = true;
                                break;
                            case 576:  // 连接失败
                                Utils.toast(MainActivity.this, getString(R.string.str_conn_fail));
                                showMsg(getString(R.string.str_conn_state_disconnect));
                                isGpPrinterConnected = false;
                                break;
                            default:
                                break;
                        }
                        break;
                    // Runs for any USB device, printer or not. The first matching branch wins, and
                    // both "gp" and an unset or unknown preference go to connectGpUsbPrinter.
                    case UsbManager.ACTION_USB_DEVICE_ATTACHED: // 任何USB设备插入
                        LogUtil.i("USB_DEVICE_ATTACHED");
                       if ("hprt".equals(PreferencesUtils.getInstance().getString("DefaultPrint"))) {
                            connectHprtUsbPrinter(); // 连接新的打印机
                        } else if ("sunmi_nt210".equals(PreferencesUtils.getInstance().getString("DefaultPrint"))) {
                            connectSunmiUsbPrinter(); // 连接新的打印机
                        } else if (isXprinterSelected()) {
                            connectXprinter();
                        } else if ("gp".equals(PreferencesUtils.getInstance().getString("DefaultPrint"))) {
                            connectGpUsbPrinter(); // 连接新的打印机
                        } else if ("sx".equals(PreferencesUtils.getInstance().getString("DefaultPrint"))) {
                           connectSxPrinter(); // 连接新的打印机
                       } else {
                            connectGpUsbPrinter(); // 未指定时默认按佳博打印机连接
                        }
                        break;
                }
            }
        };
    }

    // 打印小票
    public void btnReceiptPrint(View v) {
        // The connection is checked here on the calling thread. The command type is checked later
        // on the pool thread, and a non-ESC printer only posts message 8.
        if(DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] == null  || !DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getConnState()) {
            Utils.toast(this, getString(R.string.str_cann_printer));
            return;
        }
        threadPool = ThreadPool.getInstantiation();
        threadPool.addTask(new Runnable() {
            @Override
            public void run() {
                if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getCurrentPrinterCommand() == PrinterCommand.ESC) {
                    sendReceipt();
                } else {
                    mHandler.obtainMessage(8).sendToTarget();
                }
            }
        });
    }
    // 发送票据
    void sendReceipt() {
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter(); // 初始化打印机
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置居中
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);// 设置为倍高倍宽
        esc.addText("示例旗舰店\n"); // 打印文本
        esc.addText("收银小票\n");
        esc.addPrintAndLineFeed();
        // 小票信息
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF);
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);// 设置打印左对齐
        esc.addText("消费单号：19101700001"); // 打印文本
        esc.addPrintAndLineFeed();
        esc.addText("消费日期：2019/10/17 14:39"); // 打印文本
        esc.addPrintAndLineFeed();
        esc.addText("会员名称：测试会员"); // 打印文本
        esc.addPrintAndLineFeed();
        // 小票明细头部
        esc.addText("--------------------------------"); // 打印文本
        esc.addPrintAndLineFeed();
        esc.addText("消费明细"); // 打印文本
        esc.addPrintAndLineFeed();
        esc.addText("    标准价    数量  折扣    金额"); // 打印文本
        esc.addPrintAndLineFeed();
        esc.addText("--------------------------------"); // 打印文本
        esc.addPrintAndLineFeed();
        // 商品信息详情
        esc.addText("总监精剪"); // 打印文本
        esc.addPrintAndLineFeed();
        esc.addText("    1000          1  5折     500"); // 打印文本
        esc.addPrintAndLineFeed();
        esc.addText("泰式洗头"); // 打印文本
        esc.addPrintAndLineFeed();
        esc.addText("    1000          1  5折     500"); // 打印文本
        esc.addText("--------------------------------"); // 打印文本
        esc.addPrintAndLineFeed();
        // 门店信息
        esc.addText("地址：示例市示例区示例路1号"); // 打印文本
        esc.addPrintAndLineFeed();
        esc.addText("感谢您的光临！");
        esc.addPrintAndLineFeed();
        esc.addText("收银员：测试收银员");
        esc.addPrintAndLineFeed();
        esc.addText("签名：");
        esc.addPrintAndLineFeed();
        // 开钱箱
        esc.addGeneratePlus(LabelCommand.FOOT.F5, (byte) 255, (byte) 255);
        esc.addPrintAndFeedLines((byte) 4);
        Vector<Byte> datas = esc.getCommand(); // 发送数据
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].sendDataImmediately(datas);
    }
    // 检查USB的vendorId-productId是否存在
    boolean checkUsbDevicePidVid(UsbDevice mUsbDevice) {
        int pid = mUsbDevice.getProductId();
        int vid = mUsbDevice.getVendorId();

        return (vid == 34918 && pid == 256) || (vid == 1137 && pid == 85) || (vid == 6790 && pid == 30084) || (vid == 26728 && pid == 256) || (vid == 26728 && pid == 512) || (vid == 26728 && pid == 256) || (vid == 26728 && pid == 768) || (vid == 26728 && pid == 1024) || (vid == 26728 && pid == 1280) || (vid == 26728 && pid == 1536);
    }
    // 查找并连接佳博等USB打印机
    public void connectGpUsbPrinter() {
        LogUtil.i("查找连接佳博USB打印机");
        UsbManager mUsbManager = (UsbManager) getSystemService(USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> iterator = deviceList.values().iterator();
        boolean noneUsbDeivce = false;
        if (deviceList.size() > 0) {
            while (iterator.hasNext()) {
                // Without this reset, a non-match earlier in the list would still show the message
                // after a later device matched.
                noneUsbDeivce = false;
                UsbDevice usbDevice = iterator.next();
                String deviceName = usbDevice.getDeviceName();
                // 用VID和PID过滤掉其他设备
                if (checkUsbDevicePidVid(usbDevice)) {
                    connectUsbPrinter(deviceName); // 连接第一个匹配的设备
                    break;
                } else {
                    noneUsbDeivce = true;
                }
            }
        } else {
            noneUsbDeivce = true;
        }
        if (noneUsbDeivce) {
            showMsg(getResources().getText(R.string.none_usb_device).toString());
        }
    }
    // 连接HPRT打印机
    public void connectHprtUsbPrinter() {
        LogUtil.i("connectHprtUsbPrinter");
        UsbManager mManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> devices = mManager.getDeviceList();
        for (UsbDevice device : devices.values()) {
            for (int index = 0; index < device.getInterfaceCount(); index++) {
                if (device.getInterface(index).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    LogUtil.i("PRINT_TAG", "vendorID--" + device.getVendorId() + "ProductId--" + device.getProductId());
                    // From Android 12 a PendingIntent must declare FLAG_IMMUTABLE or FLAG_MUTABLE.
                    // Below that, 0 keeps the old behaviour.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        mPermissionIntent = PendingIntent.getBroadcast(MainActivity.this, 0, new Intent("com.PRINTSDKSample"), PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        mPermissionIntent = PendingIntent.getBroadcast(MainActivity.this, 0, new Intent("com.PRINTSDKSample"), 0);
                    }
                    mManager.requestPermission(device, mPermissionIntent);
                }
            }
        }
    }

    // 连接商米NT210 打印机
    public void connectSunmiUsbPrinter() {
        LogUtil.i("connectSunmiUsbPrinter");
        try {
            SunmiPrinterApi.getInstance().connectPrinter(this, SunmiPrinter.SunmiNTPrinter, new ConnectCallback() {
                @Override
                public void onSuccess() {
                    LogUtil.i("商米打印机NT210连接成功");
                    showMsg("商米打印机NT210连接成功");
                    isSunMiNt210 = true;
                }

                @Override
                public void onFailed() {
                    LogUtil.i("商米打印机NT210连接失败");
                    showMsg("商米打印机NT210连接失败");
                    isSunMiNt210 = false;
                }
            });
        } catch (PrinterException e) {
            e.printStackTrace();
            isSunMiNt210 = false;
            LogUtil.i("商米打印机NT210连接异常");
            showMsg("商米打印机NT210连接异常");
        }
    }

     // 商米NT210打印机断开连接
    private void disconnectSunmiPrinter() {
        LogUtil.i("商米打印机NT210断开连接");
        try {
            if (isSunMiNt210 && SunmiPrinterApi.getInstance().isConnected()) {
                SunmiPrinterApi.getInstance().disconnectPrinter(this);
                showMsg("商米打印机NT210断开连接");
            }
        } catch (PrinterException e) {
            e.printStackTrace();
        }
        isSunMiNt210 = false;
    }

    // 断开HPRT USB打印机
    public void disconnectHprtUsbPrinter(UsbDevice usbDevice) {
        isHprtConnected = false;
        if (usbDevice == null) {
            return;
        }
        try {
            for (int index = 0; index < usbDevice.getInterfaceCount(); index++) {
                if (usbDevice.getInterface(index).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    // 关闭HPRT端口
                    Print.PortClose();
                    showMsg(getString(R.string.str_disconnect_success_hprt));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 连接其他的USB厂家
    private void connectUsbPrinter(String to) {
        closeGpPort();
        UsbDevice usbDevice = Utils.getUsbDeviceFromName(this, to);
        if (usbManager == null) {
            LogUtil.e("usbManager is null");
            return;
        }
        LogUtil.e("usbManager NOT NULL");
        LogUtil.e("usbDevice = " + usbDevice);
        if (usbManager.hasPermission(usbDevice)) {
            LogUtil.i("start connectUsbPrinter: " + to);
            usbConn(usbDevice);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mPermissionIntent = PendingIntent.getBroadcast(MainActivity.this, 0, new Intent("com.android.example.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE);
            } else {
                mPermissionIntent = PendingIntent.getBroadcast(MainActivity.this, 0, new Intent("com.android.example.USB_PERMISSION"), 0);
            }
            usbManager.requestPermission(usbDevice, mPermissionIntent);
        }
    }

    /**
     * The reader is cancelled before the port is closed. mPort is set to null so a second call
     * does nothing.
     */
    private void closeGpPort() {
        if(DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] !=null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].mPort != null)
        {
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].reader.cancel();
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].mPort.closePort();
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].mPort=null;
        }
    }
    // 通过DeviceConnFactoryManager以USB方式连接打印机
    private void usbConn(UsbDevice usbDevice) {
        new DeviceConnFactoryManager
                .Build()
                .setId(printerId)
                .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.USB)
                .setUsbDevice(usbDevice)
                .setContext(this)
                .build();
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].openPort();
    }

    /**
     * Disconnecting goes through message 7, the same message the detach broadcast posts for
     * non-HPRT, non-Sunmi printers.
     */
    public void btnDisConn(View view) {
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] !=null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getConnState()) {
            mHandler.obtainMessage(7).sendToTarget();
        } else {
            Utils.toast(this,getString(R.string.str_cann_printer));
        }
    }

    // 获取打印机状态
    public void getPrinterState() {
        if(DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] == null || !DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getConnState()) {
            Utils.toast(this,getString(R.string.str_cann_printer));
            return ;
        }
        DeviceConnFactoryManager.whichFlag=true;
        ThreadPool.getInstantiation().addTask(new Runnable() {
            @Override
            public void run() {
                // The capacity uses esc.length whatever the command type, so esc must be non-null
                // even when the printer is in TSC or CPCL mode.
                Vector<Byte> data=new Vector<>(esc.length);
                if(DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getCurrentPrinterCommand()== PrinterCommand.ESC){
                    for (int i=0;i<esc.length;i++){
                        data.add(esc[i]);
                    }
                    DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].sendDataImmediately(data);
                }else if(DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getCurrentPrinterCommand()== PrinterCommand.TSC){
                    for (int i=0;i<tsc.length;i++){
                        data.add(tsc[i]);
                    }
                    DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].sendDataImmediately(data);
                }else if(DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getCurrentPrinterCommand()== PrinterCommand.CPCL){
                    for (int i=0;i<cpcl.length;i++){
                        data.add(cpcl[i]);
                    }
                    DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].sendDataImmediately(data);
                }
            }
        });
    }

}
