package com.fentalio.dqt.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.android.print.sdk.PrinterInstance;
import com.fentalio.dialog.DialogSignature;
import com.fentalio.dqt.R;
import com.fentalio.dqt.callback.CalendarListener;
import com.fentalio.dqt.callback.IClick;
import com.fentalio.dqt.update.DialogUpdate2;
import com.fentalio.gprinter.DeviceConnFactoryManager;
import com.fentalio.pos.UMSPayInterface;
import com.fentalio.sxprinter.IPrinterOperation;
import com.fentalio.sxprinter.UsbOperation;
import com.fentalio.utils.CommonUtil;
import com.fentalio.utils.LogUtil;
import com.fentalio.widget.LJWebView;
import com.just.agentweb.AgentWeb;
import com.tencent.smtt.sdk.ValueCallback;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.posprinter.IConnectListener;
import net.posprinter.IDeviceConnection;
import net.posprinter.POSConnect;
import net.posprinter.POSPrinter;

/**
 * Hosts the web view and bridges it to native features: JS callbacks, two USB printer drivers, a
 * queued media player, a network receiver, location lookups and scheduled background tasks.
 */
public class MainActivity extends AppCompatActivity implements
        LJWebView.OpenFileChooserCallBack,
        LJWebView.PageListener,
        DialogSignature.DialogSignatureInterface,
        UMSPayInterface,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        CalendarListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    private Handler handler;
    public String jsCallName;
    protected AgentWeb mAgentWeb;
    LJWebView showWV;

    private POSPrinter xprinter;
    private IConnectListener xprinterConnectListener;
    private IDeviceConnection xprinterConnect;

    private void initXprinter() {
        POSConnect.init(this);
    }

    private void connectXprinter() {
        // Closes the other USB printer link first so only one driver works with the printer. That
        // close only acts when isSXPrinterConnected is set.
        closeSxPrinter();
        UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        Iterator<UsbDevice> iterator = deviceList.values().iterator();
        int count = deviceList.size();
        boolean bHasPrinter = false;
        String usbAddr = null;
        // If several supported printers are attached, the last one reached in the device map's
        // iteration order is used.
        if (count > 0) {
            UsbDevice printDevice;
            while (iterator.hasNext()) {
                UsbDevice usbDevice = iterator.next();
                LogUtil.e("connectXprinter: " + usbDevice.getDeviceName() + ", ProductId = " + usbDevice.getProductId() + ", VendorId = " + usbDevice.getVendorId() + ", ManufacturerName = " + usbDevice.getManufacturerName());
                //支持的打印机 VendorId / ProductId
                if ((usbDevice.getVendorId() == 1155 && usbDevice.getProductId() == 1803)
                        || (usbDevice.getVendorId() == 1155 && usbDevice.getProductId() == 22339)
                        || (usbDevice.getVendorId() == 8137 && usbDevice.getProductId() == 8214)) {
                    printDevice = usbDevice;
                    bHasPrinter = true;
                    usbAddr = printDevice.getDeviceName();
                }
            }
        }
        // With no supported device, nothing is connected and any earlier xprinterConnect and
        // xprinter are kept as they were.
        if (!bHasPrinter) {
            showMsg(getResources().getText(R.string.none_usb_device).toString());
            return;
        }

        xprinterConnect = POSConnect.createDevice(1);
        LogUtil.e("xprinterConnect : " + com.alibaba.fastjson.JSON.toJSONString(xprinterConnect));
        if (xprinterConnect != null) {
            // The connect outcome reaches xprinterConnectListener, and xprinter is created right
            // after this call regardless of that outcome.
            xprinterConnect.connect(usbAddr, xprinterConnectListener);
            LogUtil.e("xprinterConnect 1 : " + com.alibaba.fastjson.JSON.toJSONString(xprinterConnect));
            xprinter = new POSPrinter(xprinterConnect);
        }
    }

    /**
     * Only the connection is closed; xprinterConnect and xprinter keep their references.
     */
    private void closeXprinter() {
        if (xprinterConnect != null) xprinterConnect.close();
    }

    protected static IPrinterOperation sxOperation;
    private PrinterInstance sxPrinter;
    private boolean isSXPrinterConnected;//打印机连接状态
    private int printerId = 0;
    private Handler sxPrinterHandler;

    /**
     * printerId selects the manager slot (0 by default). Returns "" if the slot is empty, not
     * connected, or uses none of the four listed methods. WIFI example: "WIFI\nIP: <ip>\tPort:
     * <port>".
     */
    private String getConnDeviceInfo() {
        DeviceConnFactoryManager deviceManager = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId];
        if (deviceManager != null && deviceManager.getConnState()) {
            if ("USB".equals(deviceManager.getConnMethod().toString())) {
                return "USB\nUSB Name: " + deviceManager.usbDevice().getDeviceName();
            }
            if ("WIFI".equals(deviceManager.getConnMethod().toString())) {
                String info = "WIFI\nIP: " + deviceManager.getIp() + "\t";
                return info + "Port: " + deviceManager.getPort();
            }
            if ("BLUETOOTH".equals(deviceManager.getConnMethod().toString())) {
                return "BLUETOOTH\nMacAddress: " + deviceManager.getMacAddress();
            }
            if ("SERIAL_PORT".equals(deviceManager.getConnMethod().toString())) {
                String info = "SERIAL_PORT\nPath: " + deviceManager.getSerialPortPath() + "\t";
                return info + "Baudrate: " + deviceManager.getBaudrate();
            }
        }
        return "";
    }

    private void connectSxPrinter() {
        LogUtil.e("开始连接赛想打印机。。。。。。。。。。。。。。");
        // Each call builds a new UsbOperation and replaces the static sxOperation. The previous
        // one is not closed here.
        sxOperation = new UsbOperation(this, sxPrinterHandler);
        UsbManager myUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        sxOperation.usbAutoConn(myUsbManager);
    }

    private void closeSxPrinter() {
        if (isSXPrinterConnected) {
            sxOperation.close();
            sxOperation = null;
            sxPrinter = null;
        }
    }

    //-----------------video play------------------------//

    private volatile MediaPlayer mPlayer;
    private volatile boolean isPlaying;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        LogUtil.e(TAG, "music onCompletion .. ");
        // Between queued items isPlaying stays true; it only drops when the queue is empty or
        // null.
        if (mediaQueue == null || mediaQueue.size() <= 0) {
            isPlaying = false;
        } else {
            playMedia();
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int i, int i1) {
        LogUtil.e("mPlayer error***************************** i=" + i + ", i1= " + i1);
        isPlaying = false;
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion. Any URLs still queued stay there until playMedia is called again.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts here because prepareAsync returns before the source is ready. Calling
        // start() before this callback is not a valid MediaPlayer state.
        mediaPlayer.start();
        isPlaying = true;
        LogUtil.e(TAG, "music onPrepared .. ");
    }

    private volatile Queue<String> mediaQueue;

    /**
     * mediaQueue must be set before this call; a null queue ends in the catch with isPlaying
     * false. A URL rejected by isNotNull is consumed without starting the next one.
     */
    public void playMedia() {
        try {
            if (mPlayer == null) {
                mPlayer = getMediaPlayer(this);
                mPlayer.setOnCompletionListener(this);
                mPlayer.setOnErrorListener(this);
                mPlayer.setOnPreparedListener(this);
            }
            String url = mediaQueue.poll();
            LogUtil.e(TAG, "play url " + url);
            if (CommonUtil.isNotNull(url)) {
                // setDataSource is only accepted in the idle state, so the reused player must be
                // reset after any earlier item.
                mPlayer.reset();
                mPlayer.setDataSource(url);
                mPlayer.prepareAsync();
            }
        } catch (Exception e) {
            LogUtil.e("mPlayer 播放异常。。。。。。。");
            isPlaying = false;
        }
    }

    private void releaseMediaPlayer() {
        if (mPlayer != null) {
            // stop() is only called while playing; reset and release always run. Nulling the field
            // makes the next playMedia build a fresh player.
            if (isPlaying) mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    //通过反射为MediaPlayer设置字幕控制器及其Handler
    private MediaPlayer getMediaPlayer(Context context) {
        MediaPlayer mp = new MediaPlayer();
        try {
            Class<?> cMediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
            Class<?> cSubtitleController = Class.forName("android.media.SubtitleController");
            Class<?> iSubtitleControllerAnchor = Class.forName("android.media.SubtitleController$Anchor");
            Class<?> iSubtitleControllerListener = Class.forName("android.media.SubtitleController$Listener");
            Constructor constructor = cSubtitleController.getConstructor(new Class[]{Context.class, cMediaTimeProvider, iSubtitleControllerListener});
            Object subtitleInstance = constructor.newInstance(context, null, null);
            Field f = cSubtitleController.getDeclaredField("mHandler");
            f.setAccessible(true);
            try {
                f.set(subtitleInstance, new Handler());
            } catch (IllegalAccessException e) {
                // finally still restores the field's accessibility, and the player is returned
                // without a subtitle anchor.
                return mp;
            } finally {
                f.setAccessible(false);
            }
            Method setsubtitleanchor = mp.getClass().getMethod("setSubtitleAnchor", cSubtitleController, iSubtitleControllerAnchor);
            setsubtitleanchor.invoke(mp, subtitleInstance, null);
        } catch (Exception e) {
            LogUtil.e(TAG, "getMediaPlayer crash ,exception = " + e);
        }
        return mp;
    }

    //-----------------video play------------------------//

    // ***************************监听网络状态***************************//

    private NetworkChangeReceiver networkChangeReceiver;//断网监测

    //注册
    private void registerNetworkChangeReceiver() {
        LogUtil.e("registerNetworkChangeReceiver********************************");
        if (networkChangeReceiver != null) {
            LogUtil.e("NetworkChangeReceiver was already registered");
        }
        networkChangeReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1000);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        registerReceiver(networkChangeReceiver, intentFilter);
    }

    public void jsCallBack(int type, String json) {
        jsCallBack(type, jsCallName, json);
    }

    /**
     * Returns without posting when callbackName is empty. Without params the script is
     * "javascript:cb()"; otherwise the params are joined by concatJsParams inside the parentheses.
     */
    public void jsCallBackEx(final String callbackName, final String... params) {
        LogUtil.e(TAG, "jsCallBackEx | callbackName=" + callbackName + ", params=" + CommonUtil.concatJsParams(params));

        if (CommonUtil.isNull(callbackName)) {
            return;
        }

        // The web view is only touched inside the posted task, on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mAgentWeb != null) {
                    mAgentWeb.getJsAccessEntrace().quickCallJs(callbackName, params);
                } else {
                    StringBuilder jsb = new StringBuilder();
                    jsb.append("javascript:" + callbackName);

                    if (params != null && params.length != 0) {
                        jsb.append("(");
                        jsb.append(CommonUtil.concatJsParams(params));
                        jsb.append(")");
                    } else {
                        jsb.append("()");
                    }

                    LogUtil.i("jsCallBackEx | script = " + jsb.toString());

                    showWV.evaluateJavascript(jsb.toString(), new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            LogUtil.e(TAG, s);
                        }
                    });
                }
            }
        });
    }

    public void jsCallBack(int type, final String callbackName, final String json) {
        LogUtil.e(TAG, "jsCallBack | type=" + type + ", callbackName=" + callbackName + ", result=" + json);

        if (CommonUtil.isNull(callbackName)) {
            return;
        }

        // Type 1 inserts json as a raw JS expression; other types wrap it in single quotes as a
        // string literal. With {"a":1} and callback cb, this gives cb({"a":1}) or cb('{"a":1}').
        // The quoted form requires json to contain no unescaped single quote or line break.
        String temp;
        if (type == 1) {
            temp = callbackName + "(" + json + ")";
        } else {
            temp = callbackName + "('" + json + "')";
        }
        LogUtil.e(TAG, "script = " + temp);

        final String script = temp;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mAgentWeb != null) {
                    // AgentWeb receives the name and argument separately, so type only affects the
                    // evaluateJavascript path.
                    mAgentWeb.getJsAccessEntrace().quickCallJs(callbackName, json);
                } else {
                    showWV.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            LogUtil.e(TAG, s);
                        }
                    });
                }
            }
        });
    }

    public void jsWifiCallBack(int type) {
        String temp;
        if (type == 1) {
            temp = jsCallName + "(" + getSystemWifiInfo() + ")";
        } else {
            temp = jsCallName + "('" + getSystemWifiInfo() + "')";
        }

        LogUtil.e(TAG, "jsWifiCallBack: " + temp);

        final String script = temp;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mAgentWeb != null) {
                    // The Wi-Fi info is read again inside the posted task, so this path calls
                    // getSystemWifiInfo twice and can show its messages twice.
                    mAgentWeb.getJsAccessEntrace().quickCallJs(jsCallName, getSystemWifiInfo());
                } else {
                    showWV.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            LogUtil.e(TAG, s);
                        }
                    });
                }
            }
        });
    }

    public void jsNoWifi(final String json) {
        final String script = jsCallName + "('" + json + "')";
        LogUtil.e(TAG, script);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mAgentWeb != null) {
                    mAgentWeb.getJsAccessEntrace().quickCallJs(jsCallName, json);
                } else {
                    showWV.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            LogUtil.e(TAG, s);
                        }
                    });
                }
            }
        });
    }

    //注销
    private void unregisterNetworkChangeReceiver() {
        // The null check keeps repeated calls harmless; unregisterReceiver throws if the receiver
        // is not registered.
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
            networkChangeReceiver = null;
        }
    }

    public String getSystemWifiInfo() {
        // From Android O the Wi-Fi name needs the fine location permission. Without it, "{}" is
        // returned at once while the permission is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
                LogUtil.e("ACCESS_FINE_LOCATION 定位权限未开启");
                showMsg("定位未开启，开启定位后重试");
                return "{}";
            }
        }

        WifiManager wifiMgr = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr == null) {
            showMsg("WiFiManager为空");
            LogUtil.e("wifiMgr is null");
            return "{}";
        }
        WifiInfo info = wifiMgr.getConnectionInfo();
        // If there is no connection info, the map stays empty and the result is "{}".
        Map<String, String> params = new HashMap<>(3);
        if (info != null) {
            // getSSID returns the name wrapped in double quotes, so "Shop" becomes Shop. The SSID
            // taken from a saved configuration below is used as it stands, quotes included.
            String wifiName = info.getSSID().replace("\"", "");
            String Bssid = info.getBSSID();
            // "<unknown ssid>" comes back when the name can't be read, so it is looked up among
            // the saved networks by the current network id.
            if ("<unknown ssid>".equals(wifiName)) {
                int currentNetId = info.getNetworkId();
                List<WifiConfiguration> configuredNetworkList = wifiMgr.getConfiguredNetworks();
                for (WifiConfiguration wifiConfiguration : configuredNetworkList) {
                    LogUtil.i("wifiConfiguration: " + wifiConfiguration.toString());
                    if (wifiConfiguration.networkId == currentNetId) {
                        wifiName = wifiConfiguration.SSID;
                        break;
                    }
                }
            }
            params.put("wifiName", wifiName);
            params.put("SSID", wifiName);
            params.put("BSSID", Bssid);
        }

        String result = JSON.toJSONString(params);
        LogUtil.i(TAG, "wifi info = " + result);
        return result;
    }


    // ***************************监听网络状态***************************//

    // ***************************地理位置信息***************************//
    private MyLocationListener myLocationListener;
    private LocationManager locationManager;
    private Context context;
    private String bestProvider;

    private void initLocationManager() {
        // locationManager is assigned inside the condition, and context must already be set. If
        // GPS is off, the settings screen opens and providers are still set up. If it can't be
        // opened, setup stops.
        if (!(locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            try {
                Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                gpsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(gpsIntent);
            } catch (Exception e) {
                LogUtil.e(TAG, "启动gps设置错误：" + e.getMessage());
                return;
            }
        }
        getProviders();
    }

    private void getProviders() {
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            LogUtil.e(TAG, provider);
        }

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // With false, disabled providers are also considered, so bestProvider may name one that is
        // off, or be null.
        bestProvider = locationManager.getBestProvider(criteria, false);

        myLocationListener = new MyLocationListener();
        startLocation();
    }

    public void startLocation() {
        LogUtil.e(TAG, "startLocation: ***************************");
        // Either fine or coarse permission is enough; without both the call returns silently.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location mylocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (mylocation != null) {
            LogUtil.e(TAG, "mylocation = " + mylocation.toString());
        } else {
            LogUtil.e(TAG, "location is null");
        }

        // Asks for a fix every 1000 ms with no distance limit. The delayed stop after 3000 ms
        // keeps this to a short burst.
        locationManager.requestLocationUpdates(bestProvider, 1000, 0, myLocationListener);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopLocation();
            }
        }, 3000);
    }

    public Map<String, String> getLocationInfo() {
        LogUtil.e(TAG, "getLocationInfo: ");

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //提示用户没有权限
            showMsg("定位权限未开启");
            return new HashMap<>();
        }

        Map<String, String> myLocationMap = new HashMap<>();

        // Network location is tried first, then GPS. Values are strings of doubles, e.g.
        // {"lat":"31.2","lng":"121.4"}. The map is empty when there is no permission or no fix.
        Location mylocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (mylocation == null) {
            mylocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            LogUtil.e(TAG, "mylocation from gps");
        }
        if (mylocation != null) {
            LogUtil.e(TAG, "mylocation = " + mylocation.toString());
            myLocationMap.put("lat", String.valueOf(mylocation.getLatitude()));
            myLocationMap.put("lng", String.valueOf(mylocation.getLongitude()));
        } else {
            LogUtil.e(TAG, "location is null");
        }

        LogUtil.e(TAG, "myLocationMap = " + JSON.toJSONString(myLocationMap));

        return myLocationMap;
    }

    public void stopLocation() {
        LogUtil.e(TAG, "stopLocation: ++++++++++++++++++++++++");
        // myLocationListener is only created in getProviders, so this relies on that having run.
        locationManager.removeUpdates(myLocationListener);
    }

    // ***************************地理位置信息***************************//

    public ScheduledExecutorService baseExecService;

    public void startUploadService() {
        initBaseService();
    }

    /**
     * Shutting down the previous executor first keeps a single executor alive. Its periodic tasks
     * stop, and a running task is allowed to finish.
     */
    public void initBaseService() {
        shutdownBaseService();

        baseExecService = new ScheduledThreadPoolExecutor(5);
        // uploadTask and memoryTask must be assigned before this; the executor rejects null tasks.
        // memoryTask first runs after 3 s, then every 60 s.
        baseExecService.execute(uploadTask);
        baseExecService.scheduleAtFixedRate(memoryTask, 3, 60, TimeUnit.SECONDS);//监测内存
    }

    private void shutdownBaseService() {
        LogUtil.i("shutdownBaseService ================= ");
        if (baseExecService != null) baseExecService.shutdown();
    }

    private boolean bDownloading;


    private void showUpDialog(String version, String url) {
        // Stays true while the dialog is open; either button clears it.
        bDownloading = true;
        IClick iClick = new IClick() {
            @Override
            public void click1() {
                bDownloading = false;
            }

            @Override
            public void click2() {
                bDownloading = false;
            }
        };
        DialogUpdate2 updateDialog = new DialogUpdate2(this, version, url, iClick);

        updateDialog.show();
    }


    ActivityManager activityManager;
    ActivityManager.MemoryInfo info;
    StringBuilder logBuilder;

    private void showMemoryInfo() {
        if (activityManager == null) {
            activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        }
        int memoryClass = activityManager.getMemoryClass();
        if (info == null) {
            info = new ActivityManager.MemoryInfo();
        }
        activityManager.getMemoryInfo(info);
        if (logBuilder == null) {
            logBuilder = new StringBuilder();
        } else {
            logBuilder.setLength(0);
        }

        // Integer division by 1048576 truncates, e.g. availMem 2147483648 gives 2048M.
        logBuilder.append("\n    系统剩余内存: "+info.availMem+" / "+info.availMem/(1024*1024)+"M;")
                .append("\n    系统是否处于低内存运行: "+info.lowMemory)
                .append("\n    当系统剩余内存低于: "+info.threshold+" / "+info.threshold/(1024*1024)+"M时就看成低内存运行;");

        // Bytes become megabytes as a float, e.g. 268435456 gives 256.0.
        float maxMemory = (float) (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024));
        float totalMemory = (float) (Runtime.getRuntime().totalMemory() * 1.0 / (1024 * 1024));
        float freeMemory = (float) (Runtime.getRuntime().freeMemory() * 1.0 / (1024 * 1024));
        logBuilder.append("\n    memory:").append(memoryClass).append("M");
        logBuilder.append("\n    maxMemory:").append(maxMemory).append("M");
        logBuilder.append("\n    totalMemory:").append(totalMemory).append("M");
        logBuilder.append("\n    freeMemory:").append(freeMemory).append("M");

        LogUtil.e(TAG, logBuilder.toString());

    }

    private Runnable uploadTask;
    private Runnable memoryTask;
}
