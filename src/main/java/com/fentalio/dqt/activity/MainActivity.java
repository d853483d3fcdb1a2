/*
 * Hosts the app's web front end in one activity and serves the page's native requests. onCreate
 * chooses LJWebView or AgentWeb, loads getUrl with device parameters, exposes JsInterface as
 * androidInterface and JsObject as sunmiPrint, starts a 30-second load timeout, binds the woyou
 * print service on some models and registers the USB printer receiver. Print requests arrive on
 * the bridge, logos are fetched on worker threads, and each ticket goes to the first usable
 * backend among UMS, the USB printers tracked by the isXxx flags, the T2 service and a Bluetooth
 * device list. Results go back by calling named page functions, through quickCallJs when mAgentWeb
 * exists and evaluateJavascript on showWV otherwise. Connection flags, jsCallName, the media queue
 * and the file chooser callbacks are shared by bridge calls, broadcasts and UI callbacks, and the
 * lifecycle methods pair up: onResume and onPause for the wake lock, onStop for the executor,
 * onDestroy for ports, receivers and services.
 */
package com.fentalio.dqt.activity;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.fastjson.JSON;
import com.android.print.sdk.PrinterInstance;
import com.fentalio.bean.BillPrint;
import com.fentalio.dialog.DialogSignature;
import com.fentalio.dqt.App;
import com.fentalio.dqt.BuildConfig;
import com.fentalio.dqt.R;
import com.fentalio.dqt.adapter.CommandAdapter;
import com.fentalio.dqt.callback.CalendarListener;
import com.fentalio.gprinter.DeviceConnFactoryManager;
import com.fentalio.gprinter.GpPrinterUtil;
import com.fentalio.gprinter.ThreadPool;
import com.fentalio.gprinter.Utils;
import com.fentalio.mr.MrPrintUtil;
import com.fentalio.pos.UMSPayInterface;
import com.fentalio.sunmi.ResultReceiver;
import com.fentalio.sxprinter.IPrinterOperation;
import com.fentalio.utils.CommonUtil;
import com.fentalio.utils.DeviceUtils;
import com.fentalio.utils.LogUtil;
import com.fentalio.utils.PreferencesUtils;
import com.fentalio.utils.SystemPropertiesUtils;
import com.fentalio.utils.ZiCoxPrinter;
import com.fentalio.widget.FullScreenLinearLayout;
import com.fentalio.widget.LJWebView;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.PermissionInterceptor;
import com.qihoo.linker.logcollector.LogCollector;
import com.tencent.smtt.sdk.ValueCallback;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ScheduledExecutorService;
import net.posprinter.IConnectListener;
import net.posprinter.IDeviceConnection;
import net.posprinter.POSPrinter;
import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;
import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.fentalio.bean.AppData;
import com.fentalio.sunmi.Config;
import com.fentalio.utils.DateUtils;
import com.bumptech.glide.Glide;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.tencent.smtt.sdk.WebView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import android.view.KeyEvent;
import com.fentalio.image.GlideEngine;
import com.fentalio.pos.UMSData;
import com.fentalio.pos.UMSPayUtil;
import com.fentalio.pos.UMSTransData;
import com.hjq.toast.ToastUtils;
import com.huawei.hms.ml.scan.HmsScan;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import com.fentalio.hprtprinter.HprtPrinterUtil;
import com.fentalio.pos.UMSPrintUtils;
import com.fentalio.qt8.BillPrint8;
import com.fentalio.qt8.Qt8PrintUtil;
import com.fentalio.sunmi.SunMiPrinterUtil;
import com.fentalio.sxprinter.SxPrintUtil;
import com.fentalio.utils.ImageUtils;
import com.fentalio.xprinter.XPrintUtil;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.util.concurrent.BrokenBarrierException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import com.fentalio.bean.Account;
import com.fentalio.bean.AccountEx;
import com.fentalio.bean.BillingPayWay;
import com.fentalio.bean.ComboNos;
import com.fentalio.bean.Course;
import com.fentalio.bean.PayWay;
import com.fentalio.bean.ProductInfo;
import com.fentalio.bean.SaleEmp;
import com.fentalio.bean.ServiceInfo;
import com.fentalio.bean.StandardPrint;
import com.fentalio.sunmi.T2PrinterUtil;
import com.fentalio.utils.NumberUtils;
import com.sunmi.payment.PaymentService;
import java.util.Iterator;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import com.fentalio.gprinter.PrinterCommand;
import com.gprinter.command.EscCommand;
import com.gprinter.command.LabelCommand;
import com.sunmi.externalprinterlibrary.api.ConnectCallback;
import com.sunmi.externalprinterlibrary.api.PrinterException;
import com.sunmi.externalprinterlibrary.api.SunmiPrinter;
import com.sunmi.externalprinterlibrary.api.SunmiPrinterApi;
import java.util.Vector;
import print.Print;
import android.location.Criteria;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import com.fentalio.dqt.callback.IClick;
import com.fentalio.dqt.update.DialogUpdate2;
import com.fentalio.sxprinter.UsbOperation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import net.posprinter.POSConnect;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.webkit.JavascriptInterface;
import com.fentalio.club.ClubPrintUtil;
import com.fentalio.pos.UMSAppPayUtil;
import com.fentalio.pos.bean.Bill;
import com.fentalio.sunmi.Request;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import com.fentalio.utils.CalendarReminderUtils;
import com.fentalio.utils.OpenAppUtil;
import java.util.LinkedList;
import com.fentalio.utils.Constant;

/*
 * des: dqt系统应用入口 <br/>
 * Hosts the web view and bridges it to native features: JS callbacks, two USB printer drivers, a
 * queued media player, a network receiver, location lookups and scheduled background tasks.
 * Connects the USB printer chosen by the "DefaultPrint" preference ("hprt", "sunmi_nt210", "gp",
 * "sx" or unset) and handles the USB and printer-state broadcasts for it.
 */
public class MainActivity extends AppCompatActivity implements LJWebView.OpenFileChooserCallBack, LJWebView.PageListener,
        DialogSignature.DialogSignatureInterface, UMSPayInterface,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, CalendarListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Non-null only when onCreate chose the AgentWeb kernel. Every call into the page and every
     * lifecycle hook tests it to decide between AgentWeb's entry points and the LJWebView in
     * showWV, so exactly one of the two kernels is ever driven.
     */
    protected AgentWeb mAgentWeb;

    /**
     * Request codes that onRequestPermissionsResult routes on: a grant for
     * REQUEST_PERMISSION_SAVE_PIC retries the long screenshot, and a grant for
     * REQUEST_PERMISSION_READ_MEDIA opens the picture selector. Prompts made through
     * requestPermissions(String...) use code 1 instead.
     */
    private static final int REQUEST_PERMISSION_SAVE_PIC = 1001;
    private static final int REQUEST_PERMISSION_READ_MEDIA = 1002;

    public static final String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Preference key for the chosen web kernel. onCreate reads it once, so a value written by
     * setBrowserKernel only takes effect after the activity is started again.
     */
    private static final String DEFAULT_WEB_VIEW = "DefaultWebView";
    /**
     * Preference key for a page version the page sets through setWebVersion; when it holds a
     * value, getUrl sends it as the v parameter instead of the weekly date.
     */
    private static final String WEB_VERSION = "web_version";
    /**
     * Values of the DEFAULT_WEB_VIEW preference. Only AGENT_WEB_VIEW selects AgentWeb in onCreate;
     * X5_WEB_VIEW, like any other value, selects LJWebView.
     */
    private static final String X5_WEB_VIEW = "x5";
    private static final String AGENT_WEB_VIEW = "agentWeb";
    /**
     * Key in the print JSON whose value picks the ticket layout in printBillDqt; a JSON without it
     * prints a plain cash ticket.
     */
    public static final String PRINT_TYPE = "printType";

    /**
     * Ticket type names. cardSell, cardTopup, cashPayCode and standard are matched against the
     * page's printType, while cash, wisdomBeautyStandard and qt8Standard are passed by this class
     * to the Bluetooth device list as its print mode.
     */
    public static final String PRINT_TYPE_CASH = "cash";
    public static final String PRINT_TYPE_CASH_PAY_CODE = "cashPayCode";
    public static final String PRINT_TYPE_CARD_SELL = "cardSell";
    public static final String PRINT_TYPE_CARD_TOPUP = "cardTopup";
    public static final String PRINT_TYPE_DAILY = "daily";
    public static final String PRINT_TYPE_STOCK = "stock";
    public static final String PRINT_TYPE_STOCK_REVIEW = "stockReview";
    public static final String PRINT_TYPE_MR_STANDARD = "wisdomBeautyStandard";
    /*标准小票*/
    public static final String PRINT_TYPE_CARD_STANDARD = "standard";
    public static final String PRINT_TYPE_QT8 = "qt8Standard";
    /**
     * Preference key naming the USB printer driver. It is read again at each connect, permission
     * result and attach or detach broadcast, so a value changed by setDefaultPrint governs the
     * next event.
     */
    private static final String DEFAULT_PRINT = "DefaultPrint";
    /**
     * Created by initBaseService and shut down in onStop; runs the one-off log upload and the
     * memory report every 60 seconds.
     */
    public ScheduledExecutorService baseExecService;
    /**
     * SSID text the platform reports when it does not reveal the network name; getSystemWifiInfo
     * then looks the name up among the configured networks by network id.
     */
    public static final String WIFI_SSID_NONE = "<unknown ssid>";

    /**
     * The preference singleton, volatile because the JS bridge methods that read and write it are
     * called by the WebView off the UI thread.
     */
    volatile PreferencesUtils preferencesUtils = PreferencesUtils.getInstance();

    /**
     * Main-thread handler created in onCreate. Bridge methods post UI work through it, and
     * showMsg, the load timeout, the location stop and the delayed printer connect all depend on
     * it existing, so it must be set before those run.
     */
    private Handler handler;
 /*  全面屏 */
    protected FullScreenLinearLayout mAgentWebContainer;
    /**
     * Used only when AgentWeb was not chosen; onCreate hides it otherwise.
     */
    LJWebView showWV;    /*腾讯X5内核WebView*/

    /**
     * Overlays switched by the load timeout: the welcome view shows while the page loads, the
     * error view replaces it after 30 seconds without onPageFinished, and tapping the error view
     * reloads.
     */
    RelativeLayout rlNetError;
    RelativeLayout rlWelcome;

    Button btnRefresh;
    /**
     * Runs ping3 against a fixed host and lists each output line in recyclerView.
     */
    Button btnTestBokao2o;
    TextView tvVersion;//底部版本号
    TextView tvUrl;
    ImageView ivBokaLogo;
    /*底部*/
    TextView tvPingMs;

    /**
     * js控制播放的队列
     */
    private volatile Queue<String> mediaQueue;
    /**
     * Created lazily by playMedia and released in onDestroy. One player is reused for every queued
     * url by resetting it between sources.
     */
    private volatile MediaPlayer mPlayer = null;
    /**
     * True from onPrepared until completion with an empty queue, an error or a failed setup.
     * playMusic only starts playMedia while it is false, so a url added during playback waits in
     * the queue for onCompletion.
     */
    private volatile boolean isPlaying = false;

    /**
     * Full wake lock taken in onResume and released in onPause, so the screen stays on while the
     * activity is in front.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Last URL built by getUrl; the refresh button loads it again with the same query parameters.
     */
    private String url;
    /**
     * Device model from CommonUtil.getModel. Substrings of it decide the web kernel, T2 mode, the
     * woyou binding, the devType parameter and the unbind in onDestroy.
     */
    private String model;

    /**
     * Cached by showMemoryInfo; info is filled again on every run rather than allocated anew.
     */
    ActivityManager activityManager;
    ActivityManager.MemoryInfo info;

    /**
     * Set by addCalendarEventEx and openSystemCalender before an event is added;
     * onCalendarAddSuccess sends businessId and the new event id to the page function named by
     * calenderCallbackName. A later request overwrites both, so only the latest one is answered.
     */
    public String businessId;
    public String calenderCallbackName;

    /**
     * Callback name from the last location or Wi-Fi bridge call. jsCallBack(int, String),
     * jsWifiCallBack and jsNoWifi all use it, so the network receiver answers whichever name was
     * set most recently.
     */
    public String jsCallName;
    public String jsParam;
    /**
     * Permission to display name, filled by initPermissionMap; showPermissionDeniedExplanation
     * falls back to a default name for any permission not listed here.
     */
    public Map<String, String> permissionMap = new HashMap<>();

    /**
     * Time of the last back press in milliseconds; clickBackExit compares the next press against
     * it with a 2000 ms window.
     */
    public long currentTime;
    /**
     * Reused by showMemoryInfo, which clears it with setLength(0) on each run.
     */
    StringBuilder logBuilder;
    /**
     * Ping output lines; commandAdapter shows them in recyclerView and ping3 appends to them on
     * every run.
     */
    List<String> commandResultList;
    CommandAdapter commandAdapter;
    RecyclerView recyclerView;

    /**
     * Shows the error overlay. Posted 30 seconds after each load start and removed by
     * stopWebViewLoadingTimeout when a page finishes.
     */
    private Runnable webViewTimeoutRunnable;

    /**
     * Preference key for the date string getUrl sends as v; the date is renewed and saved once it
     * is judged 7 or more days old.
     */
    private static final String VERSION_KEY = "version_key";
    /**
     * Non-null exactly while the network receiver is registered; register and unregister test it
     * so neither happens twice.
     */
    private NetworkChangeReceiver networkChangeReceiver;
    /**
     * The listener only logs geocoded addresses; bestProvider is chosen in getProviders from a
     * fine-accuracy, low-power criteria.
     */
    private MyLocationListener myLocationListener;
    private LocationManager locationManager;
    private String bestProvider;
    /**
     * Static, so it is shared by every instance of the activity; connectSxPrinter replaces it and
     * closeSxPrinter clears it.
     */
    protected static IPrinterOperation sxOperation;
    /**
     * Taken from sxOperation when sxPrinterHandler gets CONNECT_SUCCESS, then handed to
     * SxPrintUtil for qt8 bills.
     */
    private PrinterInstance sxPrinter = null;
    /**
     * Message codes handled by mHandler; 9 carries an IP and port, and any code not listed falls
     * to its default branch.
     */
    private static final int PRINTER_COMMAND_ERROR = 8;
    private static final int CONN_PRINTER = 18;
    private static final int CONN_STATE_DISCONN = 7;
    private final String MODEL_SUNMI_T2 = "T2";
    private final String MODEL_SUNMI_D2 = "D2";
    /**
     * Set in onCreate when the model contains T2 or D2s_PLUS. It routes tickets to the
     * woyouService layouts, selects the round logo in returnBitMap, and makes onCreate skip the
     * print receiver unless a default printer is set.
     */
    private boolean isT2 = false;
    /**
     * Cleared when the error view is tapped; onPageLoadSuccess hides the error view only while it
     * is false.
     */
    private boolean isWebViewLoadError = false;
    /**
     * Set to this first thing in onCreate, because initLocationManager, startLocation and the
     * geocoder read it.
     */
    private Context context;
    /**
     * Non-null while a continuous ping thread exists; startPing returns early when it is set, and
     * stopPing clears it before interrupting.
     */
    private Thread pingThread;
    /**
     * The running continuous ping process. Volatile because the ping thread writes it while
     * stopPing and the UI runnable in showPingMsRealTime read it.
     */
    private volatile Process process;

    /**
     * The mr bill shared between the two returnBitMap threads and the barrier action, which prints
     * it once both the logo and the signature have been set.
     */
    private BillPrint billPrint;
    /**
     * Created anew by createPrintBroadcastReceiver on each registerGpPrinterReceiver call;
     * closePrinter unregisters it and sets it to null.
     */
    private BroadcastReceiver mGpBroadcastReceiver;
    /**
     * Last PendingIntent passed to UsbManager.requestPermission; the grant comes back as a
     * broadcast to mGpBroadcastReceiver.
     */
    private PendingIntent mPermissionIntent;
    /**
     * Pending file chooser callbacks, one per WebView engine and per single or multiple form. Each
     * chooser entry stores its own; every result path either delivers the picks or calls
     * clearWebViewFileCallback, and then nulls them.
     */
    private ValueCallback<Uri> mUploadMsg4;
    private ValueCallback<Uri[]> mUploadMsg5;
    private android.webkit.ValueCallback<Uri> mUploadMsgWebkit4;
    private android.webkit.ValueCallback<Uri[]> mUploadMsgWebkit5;
    /*商米pay*/
    private ResultReceiver sunmiPayReceiver;
    /**
     * Task pool used to open GP ports and send status queries off the UI thread; stopped and
     * cleared in onDestroy.
     */
    private ThreadPool threadPool;
    private UsbManager usbManager;
    /**
     * Built on xprinterConnect in connectXprinter; XPrintUtil prints qt8 bills through it while
     * isXprinter is true.
     */
    private POSPrinter xprinter;

    /**
     * Product id to vendor id, both as hex text; isCurrentDeviceConnected reports face support
     * when any attached USB device matches one pair.
     */
    HashMap<String, String> cameraMap = new HashMap<>(16);

    /**
     * Set true only by the GP connection-state broadcast; cleared by disconnects, failures and
     * closePrinter. The dqt, mr and qt8 dispatchers test it before most other backends.
     */
    private boolean isGpPrinterConnected = false;
    /**
     * Index into DeviceConnFactoryManager's manager array. This class never reassigns it, so every
     * GP call addresses slot 0 and only one GP printer is tracked.
     */
    private int printerId = 0;
    private int printcount = 0;
    private boolean continuityprint = false;
    /**
     * Counts retries of connectGpUsbPrinter after a permission broadcast without extras on D3_PRO;
     * the receiver allows one, and closePrinter resets the count.
     */
    private int gpPrinterConnectCnt = 0;
    /**
     * Status query bytes sent by getPrinterState; the one sent is chosen by the printer's current
     * command set.
     */
    private byte[] esc = new byte[]{16, 4, 2};
    private byte[] cpcl = new byte[]{27, 104};
    private byte[] tsc = new byte[]{27, 33, 63};
    /**
     * Set by usbConnectHprt from the PortOpen return code and cleared on detach, failure and
     * closePrinter.
     */
    private boolean isHprtConnected = false;
    /**
     * Broadcast action for the HPRT permission result; registerGpPrinterReceiver filters on it
     * instead of the generic action when HPRT is the default printer, and connectHprtUsbPrinter
     * puts it in its PendingIntent.
     */
    private final String ACTION_USB_PERMISSION_HPRT = "com.PRINTSDKSample";
    private boolean isSXPrinterConnected = false;
    private boolean isSunMiNt210 = false;
    private boolean isXprinter = false;

    // 保存WebView原始外观的属性
    int originalWidth = 0;
    /**
     * Bounds and scroll bar state saved by captureLongWebView before it enlarges the view, and put
     * back by restoreWebView after the preview.
     */
    int originalHeight = 0;
    int originalLeft = 0;
    int originalTop = 0;
    int originalRight = 0;
    int originalBottom = 0;
    /**
     * The layout params object taken before the resize; restoreWebView sets it back before
     * measuring at the saved size.
     */
    ViewGroup.LayoutParams originalParams = null;
    boolean vScrollEnabled = false;
    boolean hScrollEnabled = false;
    // 标记是否正在截图，避免重复操作
    boolean isWebViewCapturing = false;

    /**
     * 授权拦截器
     * This returns false for every request, so it only logs and never intercepts.
     */
    protected PermissionInterceptor mPermissionInterceptor = new PermissionInterceptor() {
        @Override
        public boolean intercept(String url, String[] permissions, String action) {
            Log.i(TAG, "mUrl:" + url + "  permission:" + JSON.toJSONString(permissions) + " action:" + action);
            return false;
        }
    };

    /**
     * Set when the woyou service binds and cleared when it disconnects; it stays null on devices
     * where startWoyouService never ran, and openCashBox checks for that.
     */
    private IWoyouService woyouService;

    /**
     * Bound by startWoyouService. The proxy is usable only after onServiceConnected, which arrives
     * asynchronously after bindService returns.
     */
    private ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.e("ServiceConnection onServiceConnected, name = " + name);
            woyouService = IWoyouService.Stub.asInterface(service);
        }
    };

    /**
     * Result sink passed to woyou calls; string results and exceptions reach the user as toasts,
     * the rest only go to the log.
     */
    ICallback callback = new ICallback.Stub() {
        @Override
        public void onRunResult(final boolean isSuccess) throws RemoteException {
            LogUtil.d(TAG, "执行结果： " + isSuccess);
        }

        @Override
        public void onReturnString(final String result) throws RemoteException {
            showMsg("返回结果： " + result);
        }

        @Override
        public void onRaiseException(int code, final String msg) throws RemoteException {
            LogUtil.e("打印异常:code=" + code + ", msg=" + msg);
            showMsg("异常： " + msg);
        }

        @Override
        public void onPrintResult(int code, String msg) throws RemoteException {
            LogUtil.d(TAG, "打印结果： " + "code= " + code + ", msg" + msg);
        }
    };

    /**
     * REQUEST_CAMERA_CODE results carry a file path in the result extra; any REQUEST_LIST_CODE
     * result clears the pending file callbacks in onActivityResult.
     */
    public final int REQUEST_LIST_CODE = 1009;
    public final int REQUEST_CAMERA_CODE = 1010;
    /**
     * Products for which the welcome screen and the 30-second load timeout apply;
     * startWebViewLoadingTimeout does nothing for any other BuildConfig.PRODUCT.
     */
    private List<String> showNetErrorProducts = Arrays.asList(new String[]{"dqt", "qt8", "mr"});

    /* 两方都到达后打印美容小票 */
    CyclicBarrier cyclicBarrier = new CyclicBarrier(2, new Runnable() {
        @Override
        public void run() {
            // Runs on whichever returnBitMap thread reaches the barrier last, so both images are
            // already on billPrint. T2 prints through woyouService, a connected GP printer through
            // printerId, and anything else opens the Bluetooth device list in the
            // wisdomBeautyStandard mode.
            try {
                if (isT2) {
                    MrPrintUtil.printMrT2(billPrint, woyouService);
                } else if (isGpPrinterConnected) {
                    GpPrinterUtil.printBillMr(billPrint, printerId);
                } else {
                    ZiCoxPrinter.listBluetoothDevice(MainActivity.this, billPrint, PRINT_TYPE_MR_STANDARD);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    /**
     * Settings for the T2 layouts: QR module size and error level for printQRCode, and font sizes
     * for titles and body text.
     */
    private int print_size = 6;
    private int error_level = 3;
    private int fontSizeTitle = 30;
    private int fontSizeNormal = 26;
    private int fontSizeNormal2 = 24;

    /* 7: 断开佳博打印机, 8: 打印指令错误, 9: 按IP和端口连接, 18: 无法连接打印机 */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper, since the handler is created while the activity is
            // constructed on the UI thread.
            switch (msg.what) {
                case CONN_STATE_DISCONN:
                    // The port is closed only if a manager exists for printerId and reports a
                    // connection. The connected flag is cleared either way.
                    if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] != null
                            && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getConnState()) {
                        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].closePort(printerId);
                        Utils.toast(MainActivity.this, getString(R.string.str_disconnect_success));
                    }
                    isGpPrinterConnected = false;
                    break;
                case PRINTER_COMMAND_ERROR:
                    Utils.toast(MainActivity.this, getString(R.string.str_choice_printer_command));
                    break;
                // Builds a WIFI manager at printerId from the Ip and Port strings in the message
                // data; Integer.parseInt throws for a non-numeric port. The port is then opened on
                // the pool thread instead of the UI thread.
                case 9: {
                    String ip = msg.getData().getString("Ip");
                    String port = msg.getData().getString("Port");
                    new DeviceConnFactoryManager.Build()
                            .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.WIFI).setIp(ip)
                            .setId(printerId).setPort(Integer.parseInt(port)).build();
                    threadPool = ThreadPool.getInstantiation();
                    threadPool.addTask(new Runnable() {
                        @Override
                        public void run() {
                            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].openPort();
                        }
                    });
                    break;
                }
                case CONN_PRINTER:
                    Utils.toast(MainActivity.this, getString(R.string.str_cann_printer));
                    break;
                default:
                    new DeviceConnFactoryManager.Build()
                            .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.WIFI).setIp("192.168.2.227")
                            .setId(printerId).setPort(9100).build();
                    threadPool.addTask(new Runnable() {
                        @Override
                        public void run() {
                            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].openPort();
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Receives UsbOperation's connection results on the main looper. Returning false lets
     * Handler.handleMessage run too, which does nothing here.
     */
    private Handler sxPrinterHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // The printer object is taken only on success; closeSxPrinter nulls it again.
                case UsbOperation.CONNECT_SUCCESS:
                    isSXPrinterConnected = true;
                    sxPrinter = sxOperation.getPrinter();
                    showMsg(getString(R.string.str_conn_successful));
                    break;
                case UsbOperation.CONNECT_FAILED:
                    isSXPrinterConnected = false;
                    showMsg(getString(R.string.str_conn_fail));
                    break;
                case UsbOperation.CONNECT_CLOSED:
                    isSXPrinterConnected = false;
                    showMsg(getString(R.string.conn_closed));
                    break;
                case UsbOperation.CONNECT_NO_DEVICE:
                    isSXPrinterConnected = false;
                    showMsg(getString(R.string.conn_no));
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private IConnectListener xprinterConnectListener = new IConnectListener() {
        @Override
        public void onStatus(int code, String connectInfo, String msg) {
            LogUtil.e("IConnectListener: "
                    + String.format("code=%s, connectInfo=%s, msg=%s", code, connectInfo, msg));
            // Cleared before the switch, so code 1 is the only status that leaves isXprinter true;
            // every other code, known or not, marks it disconnected.
            isXprinter = false;
            switch (code) {
                case 1:
                    isXprinter = true;
                    showMsg(getString(R.string.str_conn_successful));
                    break;
                case 2:
                    showMsg(getString(R.string.str_conn_fail));
                    break;
                case 3:
                    showMsg(getString(R.string.send_failed));
                    break;
                case 4:
                    showMsg(getString(R.string.conn_closed));
                    break;
                case 5:
                    showMsg(getString(R.string.usb_attached));
                    break;
                case 6:
                    showMsg(getString(R.string.usb_detached));
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Connection created by POSConnect in connectXprinter and closed by closeXprinter.
     */
    private IDeviceConnection xprinterConnect = null;

    private Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            // Runs once, at the moment initBaseService submits it.
            LogCollector.uploadLog();
        }
    };

    private Runnable memoryTask = new Runnable() {
        @Override
        public void run() {
            // Scheduled by initBaseService every 60 seconds after a 3-second delay, on an executor
            // thread.
            showMemoryInfo();
        }
    };

    /**
     * True while the update dialog is open; either dialog button clears it.
     */
    private boolean bDownloading = false;
    /**
     * Colours for the ping label: red above 500 ms, yellow above 100 ms, green otherwise.
     */
    private int colorRed = Color.parseColor("#ff0000");
    private int colorYellow = Color.parseColor("#f7f231");
    private int colorGreen = Color.parseColor("#47e816");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initLocationManager, which reads it to get the location service.
        context = this;
        // Restores the saved cust and comp ids into AppData and fills the permission name map
        // before any page code can ask for them.
        initData();
        // No wake lock is made when the service is missing; onResume and onPause test mWakeLock
        // for null.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "bokaweb:WakeLock");
        }

        // Created on the main thread, so every post runs on the UI thread. initLocationManager
        // posts its stop through it, so it must exist before that call.
        handler = new Handler();
        initLocationManager();
        // Asks for every listed permission when any one is missing; the answer is not awaited, so
        // the location start above may already have returned for lack of permission.
        checkPermission();

        /* 支持硬件加速 */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Views are looked up only after the layout is set.
        setContentView(R.layout.activity_h5);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        tvPingMs = findViewById(R.id.tvPingMs);
        showWV = findViewById(R.id.showWV);
        ivBokaLogo = findViewById(R.id.iv_boka_logo);
        // INVISIBLE keeps the logo's space in the layout, unlike GONE, so the rest of the screen
        // does not shift between builds.
        if (BuildConfig.SHOW_BOKA_LOGO) {
            ivBokaLogo.setVisibility(View.VISIBLE);
        } else {
            ivBokaLogo.setVisibility(View.INVISIBLE);
        }
        rlWelcome = findViewById(R.id.rl_welcome);
        rlNetError = findViewById(R.id.rl_net_error);
        rlNetError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the 30-second timeout before reloading, so a second failure brings the
                // error view back.
                isWebViewLoadError = false;
                startWebViewLoadingTimeout();
                if (mAgentWeb != null) {
                    mAgentWeb.getWebCreator().getWebView().reload();
                } else {
                    showWV.reload();
                }
            }
        });
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        model = CommonUtil.getModel();
        LogUtil.e("model = " + model);
        String versionCode = SystemPropertiesUtils.getProperty("ro.version.sunmi_versioncode", "");
        String versionName = SystemPropertiesUtils.getProperty("ro.version.sunmi_versionname", "");
        // Read from system properties, with an empty string where a device lacks them; productName
        // is compared with D3_PRO below to bind the print service.
        String productName = SystemPropertiesUtils.getProperty("ro.sunmi.productname", "");
        LogUtil.e("productname = " + productName);

        // A stored DEFAULT_WEB_VIEW preference always wins. Only when it is empty does the package
        // "com.fentalio.qt8x5" fall back to X5_WEB_VIEW, and otherwise a model containing "T2" or "D2"
        // falls back to AGENT_WEB_VIEW. Every other value, including X5_WEB_VIEW and an empty
        // string, takes the LJWebView path below. For example, model "D2s_PLUS" with no preference
        // gets agentWeb.
        String defaultWebKernel = PreferencesUtils.getInstance().getString(DEFAULT_WEB_VIEW);
        LogUtil.e("defaultWebKernel = " + defaultWebKernel);
        boolean isSunmi = model.contains("T2") || model.contains("D2");
        if (Constant.PACKAGE_QT8_X5.equals(getPackageName()) && CommonUtil.isNull(defaultWebKernel)) {
            defaultWebKernel = X5_WEB_VIEW;
        } else if (isSunmi && CommonUtil.isNull(defaultWebKernel)) {
            defaultWebKernel = AGENT_WEB_VIEW;
        }
        LogUtil.e("defaultWebKernel 2 = " + defaultWebKernel);
        if (AGENT_WEB_VIEW.equals(defaultWebKernel)) {
            showWV.setVisibility(View.GONE);
            initAgentWebView(savedInstanceState);
        } else {
            initLJWebView(savedInstanceState);
        }
        // Runs 30 seconds after the last startWebViewLoadingTimeout unless
        // stopWebViewLoadingTimeout removes it first.
        webViewTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, "加载超时，请重试", Toast.LENGTH_SHORT).show();
                rlWelcome.setVisibility(View.GONE);
                rlNetError.setVisibility(View.VISIBLE);
            }
        };
        // Posted after the kernel setup, which has already begun the page load.
        startWebViewLoadingTimeout();
        tvUrl = findViewById(R.id.tvUrl);
        tvVersion = findViewById(R.id.tvVersion);
        if (null != tvVersion) {
            // Shown only until the first finished page, when onPageFinished hides it with the
            // welcome view.
            tvVersion.setText("版本号:" + DeviceUtils.getVersionName(this) + "  " + CommonUtil.getSystemInfo());
        }
        btnRefresh = findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the url field that getUrl set during kernel setup, so the query parameters
                // are those from start-up.
                if (mAgentWeb != null) {
                    mAgentWeb.getWebCreator().getWebView().loadUrl(url);
                } else {
                    if (null != showWV) {
                        showWV.loadUrl(url);
                    }
                }
            }
        });

        // T2 mode covers any model containing T2 and also D2s_PLUS; those devices print through
        // the bound woyou service.
        if (model.contains("T2") || model.contains("D2s_PLUS")) {
            isT2 = true;
            startWoyouService();
        }

        // D3_PRO binds the service as well but stays out of T2 mode, so its tickets use the other
        // backends while openCashBox can still reach the service.
        if ("D3_PRO".equals(productName)) {
            startWoyouService();
        }

        if (App.isSunmiPay) {
            // Registration errors are only logged, so start-up continues without the payment
            // receiver.
            try {
                registerResultReceiver();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        initCameraMap();
        // Kept for connectUsbPrinter, which returns early when it is null.
        usbManager = (UsbManager) getSystemService(USB_SERVICE);
        // Starts the log upload and the periodic memory report.
        startUploadService();

        // Only up to API 33 is the print receiver registered at start; on later versions it is
        // registered when setDefaultPrint picks a USB driver.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            String defaultPrint = PreferencesUtils.getInstance().getString(DEFAULT_PRINT);
            // On T2 devices the receiver is needed only when a default printer was chosen, since
            // they otherwise print through the built-in service.
            if (!isT2 || (CommonUtil.isNotNull(defaultPrint))) {
                registerGpPrinterReceiver();
            }
        }
        initCommandView();
    }

    private void startWoyouService() {
        // startService plus bindService keeps the service started after the binding ends; the
        // proxy arrives later in connService.onServiceConnected.
        LogUtil.i("startWoyouService:" + model);
        Intent intent = new Intent();
        intent.setPackage("woyou.aidlservice.jiuiv5");
        intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        startService(intent);
        bindService(intent, connService, Context.BIND_AUTO_CREATE);
    }

    private void initData() {
        // Restores the ids saved by setLoginInfo, so AppData holds them before the page logs in
        // again.
        AppData.custId = preferencesUtils.getString(Constant.KEY_CUST_ID);
        AppData.compId = preferencesUtils.getString(Constant.KEY_COMP_ID);
        // 初始化权限
        initPermissionMap();
    }

    /**
     * 测试网络
     */
    private void initCommandView() {
        btnTestBokao2o = findViewById(R.id.btnTestBokaApi);
        btnTestBokao2o.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ping3 runs synchronously on the UI thread and returns only after up to 10
                // replies or ping's own 30-second deadline.
                ping3("api-pad.example", 10 , 30);
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        commandResultList = new ArrayList<>();
        // The adapter reads commandResultList directly; ping3 adds lines to the same list and
        // calls notifyDataSetChanged.
        commandAdapter = new CommandAdapter(this, commandResultList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(commandAdapter);
    }

    /**
     * 旧版T2变慢
     */
    private boolean isSlowVersionOfT2(String version) {
        // True for any version text containing 3.7, so 3.7.2 and also 13.7 match, and for exactly
        // 3.6.21.
        return version.contains("3.7") || "3.6.21".equals(version);
    }

    private void initLJWebView(Bundle savedInstanceState) {
        showWV.setJavaScriptEnabled(true);          // 启动js,必须设置此值
        showWV.setBuiltInZoomControls(false);     // 不显示缩放的按钮
        showWV.setSupportZoom(true);            // 支持缩放
        showWV.setJavaScriptCanOpenWindowsAutomatically(true);
        showWV.setLoadWithOverviewMode(true);       // 缩放至显示屏的大小
        showWV.setUseWideViewPort(true);
        showWV.setSupportMultipleWindows(true);
        showWV.setLoadsImagesAutomatically(true);
        showWV.setLightTouchEnabled(true);
        showWV.setDomStorageEnabled(true);
        showWV.setScrollbarFadingEnabled(false);

        // Renders the page in a hardware layer; captureLongWebView later draws the same view onto
        // its own bitmaps.
        showWV.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Lets the page start audio or video without a user tap, which playback started from page
        // code relies on.
        showWV.setMediaPlaybackRequiresUserGesture(false);
        showWV.setOpenFileChooserCallBack(this);
        showWV.setPageListener(this);
        setShowWebViewLongOnClickListener();
        // 第1个参数是你要注册给JS的类，第2个参数是JS访问该类时的前缀
        this.showWV.addJavascriptInterface(new JsObject(), "sunmiPrint");
        // Page code reaches JsInterface as androidInterface and JsObject as sunmiPrint; AgentWeb
        // registers the same two names.
        this.showWV.addJavascriptInterface(new JsInterface(), "androidInterface");

        // getUrl also stores the URL in the url field for the refresh button.
        String url = getUrl();
        // With a saved state the page is restored by onRestoreInstanceState instead of a fresh
        // load.
        if (savedInstanceState == null) {
            LogUtil.d(TAG, "加载页面。。。");
            showWV.loadUrl(url);
        } else {
            LogUtil.d("没有加载网页************************");
        }
    }

    private void setShowWebViewLongOnClickListener() {
        if(showWV == null) return;
        final WebView webView = showWV.getWebView();
        // Returns true in both handled cases so the WebView's own long-press handling does not run
        // as well; only a null hit result falls through.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result  = webView.getHitTestResult();
                if (result == null) {
                    LogUtil.i("长按结果为空");
                    return false;
                }

                int type = result.getType();
                // 处理图片长按（获取图片URL）
                if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    String imageUrl = result.getExtra();
                    LogUtil.i("onLongClick imageURL: " + imageUrl);
                    // 弹出保存图片对话框
                    showImageSaveDialog(MainActivity.this, imageUrl);
                    return true;
                }
                // 其他位置长按时截取整个网页
                if (checkSavePicPermission()) {
                    captureLongWebView();
                } else {
                    requestSavePicPermission();
                }
                return true;
            }
        });
    }

    private void showImageSaveDialog(Context context, String imageUrl) {
        // Nothing is downloaded unless the positive button is pressed.
        new AlertDialog.Builder(context)
                .setTitle("保存图片")
                .setMessage("要保存这张图片到相册吗？")
                .setPositiveButton("保存", (dialog, which) -> {
                    downloadAndSaveImage(imageUrl);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void downloadAndSaveImage(String imageUrl) {
        // Runs on a new thread because network access is not allowed on the UI thread; showMsg
        // posts to the main handler, so its toasts work from here. decodeStream yields null for
        // data that is not an image.
        new Thread(() -> {
            try {
                URL url = new URL(imageUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                conn.disconnect();

                if (bitmap != null) {
                    saveBitmapToGallery(bitmap);
                } else {
                    showMsg("图片下载失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                showMsg("图片保存失败");
            }
        }).start();
    }

    // 判断保存图片权限（Android 10及以上无需申请，低于Android 10需检查）
    private boolean checkSavePicPermission() {
        // From API 29 saveBitmapToGallery inserts through MediaStore into the app's own entries,
        // which needs no storage permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        int result = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    // 请求保存图片权限
    private void requestSavePicPermission() {
        // Below API 29 only; on newer versions no prompt is made, and none is needed because
        // checkSavePicPermission already returned true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_SAVE_PIC);
        }
    }

    /**
     * 长按部分网络截图
     */
    private void captureLongWebView() {
        WebView webView = showWV.getWebView();
        if (webView == null) {
            return;
        }
        // 检查WebView是否已附着到Window
        if (!webView.isAttachedToWindow()) {
            showMsg("WebView 未附着，无法截图");
            return;
        }

        // 防止重复截图
        if (isWebViewCapturing) {
            return;
        }
        // Set before the asynchronous JS call so a second long press during it is ignored;
        // restoreWebView or the outer catch clears it again.
        isWebViewCapturing = true;

        // 1. 获取网页完整高度（JS方式）
        String jsGetHeight = "(function() { return Math.max(document.body.scrollHeight, document.documentElement.scrollHeight); })();";
        // evaluateJavascript answers on the UI thread with the result as JSON text, such as 3200;
        // any quotes are stripped before parsing to an int.
        webView.evaluateJavascript(jsGetHeight, value -> {
            // 解析JS返回的高度（去除引号）
            int webContentHeight = Integer.parseInt(value.replaceAll("\"", ""));

            // 2. 保存WebView原始状态（尺寸、滚动条、缩放等）
            originalWidth = webView.getWidth();
            // Saved before any change so restoreWebView can put the view back exactly where it
            // was.
            originalHeight = webView.getHeight();
            originalLeft = webView.getLeft();
            originalTop = webView.getTop();
            originalRight = webView.getRight();
            originalBottom = webView.getBottom();
            originalParams = webView.getLayoutParams();
            vScrollEnabled = webView.isVerticalScrollBarEnabled();
            hScrollEnabled = webView.isHorizontalScrollBarEnabled();

            // 3. 禁用并隐藏滚动条，避免出现在截图中
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setVerticalScrollBarEnabled(false); // 禁用垂直滚动条
            webView.setHorizontalScrollBarEnabled(false); // 禁用水平滚动条
            // 强制隐藏所有滚动条（针对部分设备的兼容）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                webView.setVerticalScrollbarThumbDrawable(null); // 移除滚动条滑块
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                webView.setHorizontalScrollbarThumbDrawable(null);
            }
            try {
                // The CSS height is converted to pixels with the WebView's scale: for example 3200
                // at scale 2.0 gives 6400 pixels, while the width stays the current view width.
                int screenWidth = webView.getWidth();
                int screenHeight = (int) (webContentHeight*webView.getScale());

                // 4. 强制WebView适配完整内容（显示完整网页）
                webView.measure(
                        View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY)
                );
                // Lays the view out at the full content height so draw covers the whole page and
                // not just the visible part.
                webView.layout(0, 0, screenWidth, screenHeight);

                // 5. 延迟截图（等待WebView渲染完成）
                webView.post(() -> {
                    // The bitmaps are made here, on the UI thread after the try around post has
                    // returned, so their errors are caught here too.
                    try {
                        // 计算分段数量（每段不超过maxChunkHeight）
                        int maxChunkHeight = 1048; // 分段高度，根据性能调整
                        // For example 6400 pixels gives ceil(6400 / 1048) = 7 chunks: six of 1048
                        // and a last one of 112.
                        int chunkCount = (int) Math.ceil((double) screenHeight / maxChunkHeight);
                        LogUtil.i("长按截图：" + "width=" + screenWidth + ", totalHeight=" + screenHeight + "chunkCount = " + chunkCount);
                        // 创建最终长图容器
                        Bitmap finalBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
                        Canvas finalCanvas = new Canvas(finalBitmap);
                        int currentY = 0;

                        // 分段截图拼接
                        for (int i = 0; i < chunkCount; i++) {
                            // The last chunk takes only what remains, so the chunks add up exactly
                            // to the total height.
                            int chunkHeight = Math.min(maxChunkHeight, screenHeight - currentY);
                            LogUtil.i("长按截图：" + "chunkHeight=" + chunkHeight + ", currentHeight=" + currentY);
                            // 创建当前分段的Bitmap
                            Bitmap chunkBitmap = Bitmap.createBitmap(screenWidth, chunkHeight, Bitmap.Config.ARGB_8888);
                            Canvas chunkCanvas = new Canvas(chunkBitmap);

                            // 定位到当前分段位置（偏移Canvas）
                            chunkCanvas.translate(0, -currentY);
                            // With the canvas shifted up by currentY, the rows from currentY
                            // onward land at the top of the chunk and rows beyond chunkHeight fall
                            // outside and are clipped.
                            webView.draw(chunkCanvas); // 绘制当前分段

                            // 拼接到最终图
                            finalCanvas.drawBitmap(chunkBitmap, 0, currentY, null);

                            // 释放当前分段内存
                            chunkBitmap.recycle();
                            // Each chunk is drawn into the final bitmap at its own offset and
                            // freed before the next one, so only one chunk bitmap exists at a
                            // time.
                            currentY += chunkHeight;
                        }

                        // 6. 显示预览并保存
                        showPreviewAndSave(finalBitmap);
                    } catch (OutOfMemoryError e) {
                        // The capture flag is cleared inside restoreWebView once the delayed
                        // restore has run.
                        restoreWebView();
                        showMsg("内存不足，截图失败");
                    } catch (Throwable e) {
                        restoreWebView();
                        e.printStackTrace();
                        showMsg("截图失败：" + e.getMessage());
                    }
                });
            } catch (OutOfMemoryError e) {
                // Errors thrown before the post, during the JS value handling, measure or layout,
                // clear the flag here directly.
                isWebViewCapturing = false;
                showMsg("内存不足，截图失败");
            } catch (Throwable e) {
                // 捕获其他异常（如绘制失败）
                isWebViewCapturing = false;
                e.printStackTrace();
                showMsg("截图失败：" + e.getMessage());
            }
        });
    }

    /**
     * 恢复WebView原始外观
     */
    private void restoreWebView() {
        // The restore runs 500 ms later on the UI thread. The preview dialog can call this twice,
        // once from a button and again from its dismiss listener, and each run applies the same
        // saved values.
        WebView webView = showWV.getWebView();
        if (webView == null) {
            isWebViewCapturing = false;
            return;
        }

        // 延迟恢复
        webView.postDelayed(() -> {
            // 1. 恢复原始布局参数
            webView.setLayoutParams(originalParams);

            // 2. 强制重新测量并布局（确保位置准确）
            webView.measure(
                    View.MeasureSpec.makeMeasureSpec(originalWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(originalHeight, View.MeasureSpec.EXACTLY)
            );
            // Measure and layout use the bounds saved before the capture, returning the view to
            // its on-screen size.
            webView.layout(originalLeft, originalTop, originalRight, originalBottom);

            // 3. 刷新视图，清除残留
            webView.invalidate();

            // 4. 恢复原始滚动条状态
            webView.setVerticalScrollBarEnabled(vScrollEnabled);
            webView.setHorizontalScrollBarEnabled(hScrollEnabled);

            isWebViewCapturing = false; // 恢复完成，允许下次截图
        }, 500); // 延迟500ms
    }

    /**
     * 显示预览对话框并保存（关闭时恢复WebView）
     */
    private void showPreviewAndSave(Bitmap bitmap) {
        // 对于特别大的图片，建议先缩小再显示
        Bitmap smallerBitmap = createScaledThumbnail(bitmap);

        // The full bitmap is kept for saving; only the smaller copy from createScaledThumbnail is
        // shown in the dialog.
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);

        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
        horizontalScrollView.setFillViewport(true);

        ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);  // 保持图片原始比例

        // 获取屏幕尺寸用于计算显示尺寸
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The preview view is sized to the screen less 100 pixels in width and 200 in height; the
        // nested scroll views let larger content be moved in both directions.
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // 预览区域比屏幕四周留出边距
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                screenWidth-100,
                screenHeight-200
        ));

        // Glide loads the in-memory thumbnail into the view.
        Glide.with(context).load(smallerBitmap).into(imageView);
        horizontalScrollView.addView(imageView);
        scrollView.addView(horizontalScrollView);

        new AlertDialog.Builder(this)
                .setTitle("长图预览")
                .setView(scrollView)
                .setPositiveButton("保存到相册", (dialog, which) -> {
                    // Saves the full-size bitmap, not the preview copy.
                    saveBitmapToGallery(bitmap);
                    restoreWebView(); // 保存后恢复
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    restoreWebView(); // 取消时恢复
                })
                .setCancelable(false) // 禁止点击外部关闭，避免意外取消导致未恢复
                .setOnDismissListener(dialog -> {
                    restoreWebView(); // 关闭对话框时强制恢复
                })
                .show();
    }

    /**
     * 创建适合预览的缩放版本
     */
    private Bitmap createScaledThumbnail(Bitmap original) {
        int width = original.getWidth();
        int height = original.getHeight();

        // 根据图片大小决定缩放比例
        int scaleFactor = 2;
        // Example: a 1080x9000 capture exceeds 4000 in height, so the factor is 4 and the preview
        // is 270x2250; a 2000x2000 image keeps the factor 2 and becomes 1000x1000.
        if (width > 4000 || height > 4000) {
            scaleFactor = 4;
        } else if (width > 2500 || height > 2500) {
            scaleFactor = 3;
        }

        return Bitmap.createScaledBitmap(
                original,
                width / scaleFactor,
                height / scaleFactor,
                true
        );
    }

    /**
     * 保存Bitmap到相册
     */
    private void saveBitmapToGallery(Bitmap bitmap) {
        // The millisecond timestamp gives each save its own file name.
        String fileName = "webview_capture_" + System.currentTimeMillis() + ".png";
        try {
            // From API 29 the image goes through MediaStore into Pictures/WebViewCaptures; older
            // versions write the file directly and ask the media scanner to index it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/WebViewCaptures");

                // insert returns null when no row can be created; then nothing is written and no
                // message is shown.
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (imageUri != null) {
                    OutputStream fos = resolver.openOutputStream(imageUri);
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                    showMsg("图片已保存到相册");
                }
            } else {
                File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File webViewCapturesDir = new File(picturesDir, "WebViewCaptures");
                if (!webViewCapturesDir.exists()) {
                    webViewCapturesDir.mkdirs();
                }

                File imageFile = new File(webViewCapturesDir, fileName);
                OutputStream fos = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();

                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(imageFile);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
                showMsg("图片已保存到相册");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showMsg("保存失败：" + e.getMessage());
        }
    }
    private void initAgentWebView(Bundle savedInstanceState) {
        mAgentWebContainer = findViewById(R.id.container);
        long startTime = System.currentTimeMillis();
        // AgentWeb creates its own WebView inside mAgentWebContainer and starts loading getUrl at
        // once. Its chrome client forwards file chooser requests to the activity, and its view
        // client reports finished pages through onPageFinished.
        mAgentWeb = AgentWeb.with(this)//
                //传入AgentWeb 的父控件。
                .setAgentWebParent(mAgentWebContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))//
                //使用默认进度条
                .useDefaultIndicator()//
                .setWebChromeClient(new com.just.agentweb.WebChromeClient() {
                    @Override
                    public boolean onShowFileChooser(android.webkit.WebView webView, android.webkit.ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                        LogUtil.e("onShowFileChooser 1 = ", webView.getOriginalUrl());
                        MainActivity.this.onShowFileChooser(filePathCallback);
                        return true;
                    }

                    @Override
                    public void openFileChooser(android.webkit.ValueCallback uploadFile, String acceptType) {
                        MainActivity.this.openFileChooserCallBack(uploadFile, acceptType);
                    }

                    // The one- and three-argument forms funnel into the two-argument one, which
                    // stores the callback; the accept type is not used by the activity.
                    @Override
                    public void openFileChooser(android.webkit.ValueCallback<Uri> uploadFile) {
                        this.openFileChooser(uploadFile, "");
                    }

                    @Override
                    public void openFileChooser(android.webkit.ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                        this.openFileChooser(uploadFile, acceptType);
                    }
                })
                .setWebViewClient(new com.just.agentweb.WebViewClient() {
                    @Override
                    public void onPageFinished(android.webkit.WebView webView, String url) {
                        // Hides the welcome overlay and stops the load timeout, the same work
                        // LJWebView triggers through PageListener.
                        MainActivity.this.onPageFinished();
                        super.onPageFinished(webView, url);

                    }
                })
                //带授权功能
                .setPermissionInterceptor(mPermissionInterceptor)
                //自定义加载错误页面，也可以通过 IAgentWebSettings 实现setMainFrameErrorView的作用
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                //打开其他页面时，弹窗质询用户前往其他应用 AlertDialog
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                //拦截找不到相关页面的Url AgentWeb
                .interceptUnkownUrl()
                //创建AgentWeb
                .createAgentWeb()
                .ready()//
                //开始加载页面
                .go(getUrl());
        // Stops the WebView from storing passwords and form data.
        mAgentWeb.getWebCreator().getWebView().getSettings().setSavePassword(false);
        mAgentWeb.getWebCreator().getWebView().getSettings().setSaveFormData(false);
        //JsInterface 传参更直接
        mAgentWeb.getJsInterfaceHolder().addJavaObject("sunmiPrint", new JsObject());
        mAgentWeb.getJsInterfaceHolder().addJavaObject("androidInterface", new JsInterface());
        LogUtil.d(TAG, "init agentWeb used time:" + (System.currentTimeMillis() - startTime));

    }

    private String getUrl() {
        String devType = model;
        // Models containing T2 report devType sunmi; every other device sends its model as given.
        if (CommonUtil.isNotNull(model) && model.contains("T2")) {
            devType = "sunmi";
        }
        // A page-set web version wins. Otherwise the v value is a date that is renewed and saved
        // when empty or when the negated DateUtils.daysOfTwo result is 7 or more, so the URL
        // changes at most once per renewal.
        String v = PreferencesUtils.getInstance().getString(WEB_VERSION);
        if (CommonUtil.isNull(v)) {
            v = PreferencesUtils.getInstance().getString(VERSION_KEY);
            if (CommonUtil.isNull(v) || -DateUtils.daysOfTwo(v, "yyyy-MM-dd") >= 7) {
                v = DateUtils.currentDate();
                PreferencesUtils.getInstance().commitString(VERSION_KEY, v);
            }
        }
        String deviceId;
        String brand = SystemPropertiesUtils.getProperty("ro.product.brand", "");
        // Devices whose brand property is SUNMI take the id from CommonUtil.getSNForSunmi; all
        // others use the generic serial number.
        if ("SUNMI".equals(brand)) {
            deviceId = CommonUtil.getSNForSunmi();
        } else {
            deviceId = CommonUtil.getSerialNumber();
        }
        // Example shape: ?v=<version>&deviceId=<id>&devType=sunmi, followed by defCustId and
        // anVersionName when those build fields hold values.
        String param = "?v=" + v + "&deviceId=" + deviceId + "&devType=" + devType;
        if (CommonUtil.isNotNull(BuildConfig.DEF_CUST_ID)) {
            param += "&defCustId=" + BuildConfig.DEF_CUST_ID;
        }
        if (CommonUtil.isNotNull(BuildConfig.VERSION_NAME)) {
            param += "&anVersionName=" + BuildConfig.VERSION_NAME;
        }
        LogUtil.e("param", param);
        // Also stored in the url field, which the refresh button reloads.
        url = "https://mr.example/" + param;
        LogUtil.e("param url", url);
        return url;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with onRestoreInstanceState; when a saved state exists, initLJWebView skips its
        // initial load.
        if (mAgentWeb != null) {
            mAgentWeb.getWebCreator().getWebView().saveState(outState);
        } else if (showWV != null) {
            showWV.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mAgentWeb != null) {
            mAgentWeb.getWebCreator().getWebView().restoreState(savedInstanceState);
        } else if (showWV != null) {
            showWV.restoreState(savedInstanceState);
        }
    }

    /**
     * 默认打印机是否为xprinter
     */
    private boolean isXprinterSelected() {
        return Constant.PRINT_USB_XPRINTER.equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT));
    }
    /**
     * 注册打印
     */
    private void registerGpPrinterReceiver() {
        // Runs from onCreate and again after every setDefaultPrint with a USB driver value;
        // setDefaultPrint first posts closePrinter, which unregisters the previous receiver, so
        // registrations do not pile up.
        LogUtil.i("注册打印广播");
        if (this.isXprinterSelected()) {
            this.initXprinter();
        }

        // A fresh receiver object replaces the field each time, so the previous one must already
        // be unregistered.
        this.createPrintBroadcastReceiver();
        IntentFilter filter;
        // The permission action must match the PendingIntent built by the chosen driver: the HPRT
        // action for HPRT, the generic action for GP and the other USB drivers.
        if (Constant.PRINT_USB_HPRT.equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT))) {
            filter = new IntentFilter(ACTION_USB_PERMISSION_HPRT);
        } else {
            filter = new IntentFilter("com.android.example.USB_PERMISSION");
        }
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(DeviceConnFactoryManager.ACTION_QUERY_PRINTER_STATE);
        filter.addAction(DeviceConnFactoryManager.ACTION_CONN_STATE);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // API 31 and up uses the overload that takes flags, here 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            this.registerReceiver(this.mGpBroadcastReceiver, filter, 0);
        } else {
            this.registerReceiver(this.mGpBroadcastReceiver, filter);
        }

        // 延迟1秒按默认打印机类型连接
        this.handler.postDelayed(() -> {
            // Connects one second after registration, in the same preference order as the attach
            // broadcast; an unset or unknown preference falls back to GP.
            if (Constant.PRINT_USB_HPRT.equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT))) {
                connectHprtUsbPrinter();
            } else if (Constant.PRINT_USB_SUNMI_NT.equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT))) {
                connectSunmiUsbPrinter();
            } else if (isXprinterSelected()) {
                connectXprinter();
            } else if (Constant.PRINT_USB_GP.equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT))) {
                connectGpUsbPrinter();
            } else if (Constant.PRINT_USB_SX.equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT))) {
                connectSxPrinter();
            }
            else {
                connectGpUsbPrinter();
            }
        }, 1000L);
    }

    /*提示框*/
    public void showMsg(String msg) {
        // Posts to the main handler with a 200 ms delay, so it can be called from any thread,
        // including the JS bridge and printing threads.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(msg);
            }
        }, 200);
    }

    public void showAlertDialog(String msg) {
        UMSPayUtil.showMsg(this, msg);
    }

    /*退出确认*/
    public void clickBackExit() {
        long secondTime = System.currentTimeMillis();
        // A second back press within 2000 ms of the previous one finishes the activity.
        if (secondTime - currentTime <= 2000) {
            finish();
        }
        ToastUtils.show("再按一次退出" + getString(R.string.app_name));
        currentTime = System.currentTimeMillis();
    }

    // 键盘事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed here, so the key never walks back through the page history.
                clickBackExit();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*权限检查*/
    private void checkPermission() {
        // From API 33 the storage permissions are left out of the list. Any one missing permission
        // requests the whole list with code 1; if the first result is denied,
        // onRequestPermissionsResult may explain permissions[0].
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasPermission("android.permission.CAMERA")
                    || !hasPermission("android.permission.READ_PHONE_STATE")
                    || !hasPermission("android.permission.ACCESS_FINE_LOCATION")
                    || !hasPermission("android.permission.WRITE_SETTINGS")
                    || !hasPermission("android.permission.ACCESS_COARSE_LOCATION")
                    || !hasPermission("android.permission.BLUETOOTH")
                    || !hasPermission("android.permission.BLUETOOTH_CONNECT")
                    || !hasPermission("android.permission.BLUETOOTH_SCAN")
                    || !hasPermission("android.permission.READ_CALENDAR")
                    || !hasPermission("android.permission.WRITE_CALENDAR")
            ){
                requestPermissions("android.permission.CAMERA",
                        "android.permission.READ_PHONE_STATE",
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.WRITE_SETTINGS",
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.BLUETOOTH",
                        "android.permission.BLUETOOTH_CONNECT",
                        "android.permission.BLUETOOTH_SCAN",
                        "android.permission.READ_CALENDAR",
                        "android.permission.WRITE_CALENDAR");
            }
        } else {
            if (!hasPermission("android.permission.READ_EXTERNAL_STORAGE")
                    || !hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                    || !hasPermission("android.permission.CAMERA")
                    || !hasPermission("android.permission.READ_PHONE_STATE")
                    || !hasPermission("android.permission.ACCESS_FINE_LOCATION")
                    || !hasPermission("android.permission.WRITE_SETTINGS")
                    || !hasPermission("android.permission.ACCESS_COARSE_LOCATION")
                    || !hasPermission("android.permission.BLUETOOTH")
                    || !hasPermission("android.permission.BLUETOOTH_CONNECT")
                    || !hasPermission("android.permission.BLUETOOTH_SCAN")
                    || !hasPermission("android.permission.READ_CALENDAR")
                    || !hasPermission("android.permission.WRITE_CALENDAR")
            ) {
                requestPermissions("android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
                        "android.permission.READ_PHONE_STATE",
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.WRITE_SETTINGS",
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.BLUETOOTH",
                        "android.permission.BLUETOOTH_CONNECT",
                        "android.permission.BLUETOOTH_SCAN",
                        "android.permission.READ_CALENDAR",
                        "android.permission.WRITE_CALENDAR");
            }
        }
    }

    public boolean hasPermission(String permission) {
        return (ActivityCompat.checkSelfPermission(this,
                permission) == PackageManager.PERMISSION_GRANTED);
    }

    public void requestPermissions(String... permissions) {
        // Code 1 for every prompt made through this helper, including the location prompt from
        // getSystemWifiInfo.
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    /*webView文件选择*/

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        // Each entry point stores its own callback and opens the same picker. The accept type is
        // ignored, so the picker always offers both images and videos.
        mUploadMsg4 = uploadMsg;
        showImageSelector();
    }

    public void openFileChooserCallBack(android.webkit.ValueCallback<Uri> uploadMsg, String acceptType) {
        LogUtil.e("openFileChooserCallBack uploadMsg " + uploadMsg);
        mUploadMsgWebkit4 = uploadMsg;
        showImageSelector();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, com.tencent.smtt.sdk.WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true tells the WebView the callback will be answered later.
        mUploadMsg5 = filePathCallback;
        showImageSelector();
        return true;
    }

    public boolean onShowFileChooser(android.webkit.ValueCallback<Uri[]> filePathCallback) {
        LogUtil.e("onShowFileChooser filePathCallback " + filePathCallback);
        mUploadMsgWebkit5 = filePathCallback;
        showImageSelector();
        return true;
    }

    private boolean checkMyPermission(String permission) {
        int checkSelfPermission = ContextCompat.checkSelfPermission(this, permission);
        LogUtil.d("checkMyPermission : " + permission + " check result = " + checkSelfPermission);
        return checkSelfPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When the read permission for this API level is missing, it is requested with
     * REQUEST_PERMISSION_READ_MEDIA; the stored callbacks wait and the picker opens from
     * onRequestPermissionsResult on a grant.
     */
    private void showImageSelector() {
        LogUtil.e("showImageSelector--------------");
        String readPhotoPermission = getReadPhotoPermission();
        if(checkMyPermission(readPhotoPermission)) {
            LogUtil.e("showImageSelector 有权限 --------------");
            showPictureSelector();
        } else {
            // From API 33 images and videos are asked for together, but only READ_MEDIA_IMAGES,
            // the first result, decides whether the picker opens.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(this,new String[]{"android.permission.READ_MEDIA_IMAGES","android.permission.READ_MEDIA_VIDEO"},REQUEST_PERMISSION_READ_MEDIA);
            }else{
                ActivityCompat.requestPermissions(this,new String[]{readPhotoPermission},REQUEST_PERMISSION_READ_MEDIA);
            }
        }
    }

    /**
     * Opens the gallery for images and videos and hands the picks to whichever chooser callbacks
     * are pending; onCancel answers them with null.
     */
    private void showPictureSelector() {
        // 跳转到图片/视频选择器
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofAll())
                .setImageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        LogUtil.e("showImageSelector onResult : "+ JSON.toJSONString(result));
                        // With no stored callback no WebView is waiting, so the picks are dropped
                        // with a notice.
                        if(mUploadMsg4 == null && mUploadMsg5 == null && mUploadMsgWebkit4 == null && mUploadMsgWebkit5 == null) {
                            Toast.makeText(MainActivity.this, getString(R.string.upload_not_support), Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            // An empty pick answers every callback with null so the page can open
                            // the chooser again.
                            if(CommonUtil.isEmpty(result)) {
                                showMsg("请先选择图片或视频");
                                clearWebViewFileCallback();
                                return;
                            }
                            List<Uri> uris = new ArrayList<>();
                            for(LocalMedia media : result) {
                                String availablePath = media.getAvailablePath();
                                // Media without a usable path are skipped; if none remain, the
                                // result is handled like an empty pick.
                                if(CommonUtil.isNotNull(availablePath)) {
                                    Uri uri = Uri.parse(availablePath);
                                    uris.add(uri);
                                }
                            }
                            LogUtil.i("选择的图片： " + uris);
                            if(CommonUtil.isEmpty(uris)){
                                showMsg("没有可用的图片");
                                clearWebViewFileCallback();
                                return;
                            }
                            // Single-file callbacks receive only the first pick; array callbacks
                            // receive all of them in order.
                            Uri uri = uris.get(0);
                            if (mUploadMsg4 != null) {
                                mUploadMsg4.onReceiveValue(uri);
                            }
                            if (mUploadMsgWebkit4 != null) {
                                mUploadMsgWebkit4.onReceiveValue(uri);
                            }
                            if (mUploadMsg5 != null) {
                                Uri[] us = uris.toArray(new Uri[]{});
                                mUploadMsg5.onReceiveValue(us);
                            }
                            if (mUploadMsgWebkit5 != null) {
                                Uri[] us = uris.toArray(new Uri[]{});
                                mUploadMsgWebkit5.onReceiveValue(us);
                            }
                        } catch (Exception e) {
                            LogUtil.e("处理选择图片异常：" + e.getMessage());
                            e.printStackTrace();
                        }
                        // Cleared after delivery, also after an exception, so no callback is ever
                        // answered twice.
                        mUploadMsg4 = null;
                        mUploadMsgWebkit4 = null;
                        mUploadMsg5 = null;
                        mUploadMsgWebkit5 = null;
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling the picker answers pending callbacks with null.
                        clearWebViewFileCallback();
                    }
                });
    }

    private String getReadPhotoPermission(){
        String readPhotoPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            readPhotoPermission = Manifest.permission.READ_MEDIA_IMAGES;
        }
        return readPhotoPermission;
    }

    private void registerResultReceiver() {
        // Payment results arrive as this broadcast and are forwarded to the page's sunmiPayResult
        // function.
        sunmiPayReceiver = new ResultReceiver(new ResultReceiver.ResultCallback() {
            @Override
            public void callback(String result) {
                LogUtil.i("商米pay", result);
                sunmiPayResult(result);
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("sunmi.payment.action.result");
        registerReceiver(sunmiPayReceiver, filter);
    }

    /*T2设备*/

    private void closePrinter() {
        // Resets the USB printer state before a driver switch or on destroy: the flags, the retry
        // count and the receiver, then the NT210, SX and Xprinter connections. An exception stops
        // the remaining steps and is only logged.
        try {
            // pos通联打印机关闭
            gpPrinterConnectCnt = 0;
            isGpPrinterConnected = false;
            isHprtConnected = false;
            isXprinter = false;
            if (mGpBroadcastReceiver != null) {
                // Unregistered before being nulled; a second call then finds null and skips, since
                // unregistering a receiver that is not registered throws.
                unregisterReceiver(mGpBroadcastReceiver);
                mGpBroadcastReceiver = null;
            }
            disconnectSunmiPrinter();
            closeSxPrinter();
            closeXprinter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initCameraMap(){
        // Pairs read by isCurrentDeviceConnected: each key is a USB product id and its value the
        // vendor id, both parsed as hex.
        cameraMap.put("0501", "2BC5");
        cameraMap.put("0403", "2BC5");
        cameraMap.put("0505", "2BC5");
        cameraMap.put("060D", "2BC5");
        cameraMap.put("050D", "2BC5");
        cameraMap.put("0605", "2BC5");
        cameraMap.put("0606", "2BC5");
        cameraMap.put("0509", "2BC5");
        cameraMap.put("0609", "2BC5");
        cameraMap.put("0404", "2BC5");
        cameraMap.put("0203","2DBB");
        cameraMap.put("0300","2DBB");
        cameraMap.put("0202","2DBB");
        cameraMap.put("0004","2DBB");
        cameraMap.put("C022", "C168");
        cameraMap.put("D022", "D168");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data skip the switch but still reach the clearing step below.
        if(data != null) {
            switch (requestCode) {
                // A resultCode other than "0", missing transData, or a resCode other than "00" or
                // a channel name other than 消费 goes to bankConsumeFailed; only the remaining case
                // reaches bankConsumeSuccess. Each passes JSON text.
                case UMSPayUtil.REQUEST_CODE:
                    String consumeResult = data.getStringExtra("result");
                    LogUtil.e(TAG, consumeResult);
                    UMSData umsData = JSON.parseObject(consumeResult, UMSData.class);
                    if (!"0".equals(umsData.getResultCode())) {
                        bankConsumeFailed(JSON.toJSONString(umsData));
                        break;
                    }
                    UMSTransData transData = umsData.getTransData();
                    if (transData == null) {
                        bankConsumeFailed("银联商务返回数据为空");
                        break;
                    }
                    LogUtil.i(TAG, "消费结果:" + transData.getResCode() + " - " + JSON.toJSONString(transData));
                    if (!"00".equals(transData.getResCode()) || !"消费".equals(transData.getTransChnName())) {
                        if(!CommonUtil.isNull(transData.getResCode()) && !CommonUtil.isNull(transData.getResDesc())) {
                            bankConsumeFailed(JSON.toJSONString(transData));
                        }else{
                            bankConsumeFailed(JSON.toJSONString(transData));
                        }
                    } else {
                        bankConsumeSuccess(JSON.toJSONString(transData));
                    }
                    break;
                case REQUEST_CAMERA_CODE:

                    // Uri.fromFile percent-encodes the path and Uri.decode undoes it before
                    // parsing, so a space in the path reaches the page as a space rather than %20.
                    String path = data.getStringExtra("result");
                    LogUtil.i("拍照返回的照片：" + JSON.toJSONString(path));
                    if (mUploadMsg4 == null && mUploadMsg5 == null && mUploadMsgWebkit4 == null && mUploadMsgWebkit5 == null) {
                        Toast.makeText(MainActivity.this, "您手机的安卓版本不支持图片上传", Toast.LENGTH_LONG).show();
                        return;
                    }

                    try {
                        Uri fileUri = Uri.fromFile(new File(path));
                        LogUtil.i("选择图片的地址uri==" + fileUri.toString());
                        Uri decodedUri = Uri.parse(Uri.decode(fileUri.toString()));
                        LogUtil.i("选择图片的地址uri==" + decodedUri.toString());
                        if (mUploadMsg4 != null) {
                            mUploadMsg4.onReceiveValue(decodedUri);
                        }
                        if (mUploadMsgWebkit4 != null) {
                            mUploadMsgWebkit4.onReceiveValue(decodedUri);
                        }
                        if (mUploadMsg5 != null) {
                            mUploadMsg5.onReceiveValue(new Uri[]{decodedUri});
                        }
                        if (mUploadMsgWebkit5 != null) {
                            mUploadMsgWebkit5.onReceiveValue(new Uri[]{decodedUri});
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mUploadMsg4 = null;
                    mUploadMsgWebkit4 = null;
                    mUploadMsg5 = null;
                    mUploadMsgWebkit5 = null;
                    break;
                case Constant.REQUEST_CODE_SCAN:
                    // Only RESULT_OK is handled; an empty or missing scan value shows a message
                    // and returns before the clearing step.
                    if (resultCode == RESULT_OK) {
                        HmsScan hmsScan = data.getParcelableExtra(ScanUtil.RESULT);
                        //判断扫码是否成功
                        String openid = null;
                        if (hmsScan != null) {
                            openid = hmsScan.originalValue;
                        }
                        if (CommonUtil.isNull(openid)) {
                            showMsg("扫码失败，数据为空");
                            return;
                        }
                        // Passes the raw scan text to the page's scanQRCodeSuccess function.
                        onScanResult(openid);
                    }
                    break;
            }
        }
        // Any OK result, and every REQUEST_LIST_CODE result, answers callbacks still pending with
        // null; those delivered above were already nulled, so they are not called a second time.
        if (resultCode == RESULT_OK || requestCode == REQUEST_LIST_CODE) {
            LogUtil.e("onActivityResult clearWebViewFileCallback-------------");
            clearWebViewFileCallback();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Answers every pending chooser callback with null and drops it; null tells the WebView that
     * no file was chosen.
     */
    private void clearWebViewFileCallback() {
        LogUtil.e("clearWebViewFileCallback--------------");
        if(mUploadMsg4 != null) {
            mUploadMsg4.onReceiveValue(null);
            mUploadMsg4 = null;
        }
        if(mUploadMsg5 != null) {
            mUploadMsg5.onReceiveValue(null);
            mUploadMsg5 = null;
        }
        if(mUploadMsgWebkit4 != null) {
            mUploadMsgWebkit4.onReceiveValue(null);
            mUploadMsgWebkit4 = null;
        }
        if(mUploadMsgWebkit5 != null) {
            mUploadMsgWebkit5.onReceiveValue(null);
            mUploadMsgWebkit5 = null;
        }
    }

    @Override
    protected void onResume() {
        LogUtil.i("onResume-------------------------------------");
        super.onResume();
        if (mWakeLock != null) {
            // Acquired here and released in onPause, keeping the two balanced across resumes;
            // without a timeout it is held until release.
            mWakeLock.acquire();
        }
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onResume();
        }
        // Only builds with FLAG_FULL_SCREEN honour the preference, which defaults to the Y value,
        // so full screen is on unless the page stored another flag.
        if (BuildConfig.FLAG_FULL_SCREEN) {
            if(Constant.FLAG_FULLSCREEN_Y.equals(preferencesUtils.getString(Constant.KEY_FLAG_FULLSCREEN,Constant.FLAG_FULLSCREEN_Y))) {
                hideBottomUIMenu();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the scheduled tasks whenever the activity stops being visible; initBaseService,
        // reached from onCreate through startUploadService, recreates the executor.
        shutdownBaseService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWakeLock != null) {
            mWakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
        if (sunmiPayReceiver != null) {
            unregisterReceiver(sunmiPayReceiver);
        }
        // Closes every GP port first, then stops the pool that was used to open them.
        DeviceConnFactoryManager.closeAllPort();
        if (threadPool != null) {
            threadPool.stopThreadPool();
            threadPool = null;
        }
        if (connService != null) {
            if (model.contains("T2") || model.contains("D3")) {
                unbindService(connService);
            }
        }
        // closePrinter unregisters the print receiver; the network receiver is unregistered next.
        closePrinter();
        unregisterNetworkChangeReceiver();
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        // Removes a pending timeout so it cannot touch the views after destroy.
        if(handler != null) {
            handler.removeCallbacks(webViewTimeoutRunnable);
        }
    }

    private void startWebViewLoadingTimeout() {
        // Also called when the error view is tapped. removeCallbacks in stopWebViewLoadingTimeout
        // removes every pending post of the runnable, so repeated starts are all cancelled
        // together.
        if(!showNetErrorProducts.contains(BuildConfig.PRODUCT)){
            return;
        }
        rlNetError.setVisibility(View.GONE);
        rlWelcome.setVisibility(View.VISIBLE);
        // 设置超时时间为30秒
        handler.postDelayed(webViewTimeoutRunnable, 30000);
    }

    private void stopWebViewLoadingTimeout() {
        // WebView加载完成后移除超时回调
        handler.removeCallbacks(webViewTimeoutRunnable);
        rlNetError.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted() {
        LogUtil.i("onPageStarted-------------------------------");
    }

    @Override
    public void onPageFinished() {
        LogUtil.i("onPageFinish---------------------------------");
        // Runs for every finished page, not only the first; hiding and removing again are
        // harmless.
        if(rlWelcome != null) {
            rlWelcome.setVisibility(View.GONE);
            tvVersion.setVisibility(View.GONE);
        }
        stopWebViewLoadingTimeout();
    }

    @Override
    public void onPageLoadSuccess() {
        LogUtil.i("onPageLoadSuccess", isWebViewLoadError ? "页面加载错误" : "页面加载正常");
        // The error view is hidden only while no load error has been recorded.
        if (rlNetError != null && !isWebViewLoadError) {
            rlNetError.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedError() {
        LogUtil.i("onReceivedError", "mr2");
    }

    @Override
    public void onImageSave(String imgBase64) {
        LogUtil.e("onImageSave", imgBase64);
        // The file is named by the current time in yyyyMMddHHmmss form with a .jpg suffix.
        String savePath = DateUtils.getCurrentTime("yyyyMMddHHmmss") + ".jpg";
        saveImageToAlbum(savePath, imgBase64);
    }

    @Override
    public void onSignSuccess(String signatureBase64Str) {
        // Calls customerSignature("android", image) in the page. On LJWebView the base64 text is
        // passed through JSONObject.quote, so any quote or backslash in it stays inside the string
        // literal.
        if (mAgentWeb != null) {
            mAgentWeb.getJsAccessEntrace().quickCallJs("customerSignature", "android", signatureBase64Str);
        } else {
            String custom = "customerSignature" + "(\"android\", " + JSONObject.quote(signatureBase64Str) + ")";
            LogUtil.e(TAG, custom);
            showWV.evaluateJavascript(custom, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogUtil.e(TAG, value);
                }
            });
        }
    }

    @Override
    public void onSignFailed(String message) {
        if (mAgentWeb != null) {
            // Failure calls the same page function with an empty image and the message as a third
            // argument.
            mAgentWeb.getJsAccessEntrace().quickCallJs("customerSignature", "android", "", message);
        } else {
            String script = "customerSignature" + "(\"android\"," + "\"\" ," + JSONObject.quote(message) + ")";
            LogUtil.e(TAG, script);
            showWV.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogUtil.e(TAG, value);
                }
            });
        }
    }

    public void onScanResult(String result) {
        // Sends the scan text to scanQRCodeSuccess, quoted the same way as the signature
        // callbacks.
        if (mAgentWeb != null) {
            mAgentWeb.getJsAccessEntrace().quickCallJs("scanQRCodeSuccess", "android", result);
        } else {
            // 扫码内容转义为 JS 字符串字面量
            String script = "scanQRCodeSuccess" + "(\"android\", " + JSONObject.quote(result) + ")";
            LogUtil.e(TAG, script);
            showWV.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogUtil.e(TAG, value);
                }
            });
        }
    }

    private static String toJsArgument(String json) {
        // Turns result text into a JS argument: JSON objects and arrays are inlined as their
        // normalised JSON text, everything else becomes a quoted string. For example {"a":1} stays
        // an object, 12 becomes "12", and null gives the literal null.
        if (json == null) {
            return "null";
        }
        try {
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return value.toString();
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return JSONObject.quote(json);
    }

    private void evaluateJavascript(String script) {
        // Used only on the LJWebView path; the callback just logs what the page function returned.
        showWV.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                LogUtil.e(TAG, "java 调用 js 接口返回数据 ： "+ value);
            }
        });
    }

    @Override
    public void payForSoftwareRenewSuccess(String responseMsgJson) {
        // Every UMSPayInterface result calls the page function of the same name with "android" and
        // the result. AgentWeb's quickCallJs builds the call itself; LJWebView gets the argument
        // in toJsArgument form.
        if (mAgentWeb != null) {
            mAgentWeb.getJsAccessEntrace().quickCallJs("payForSoftwareRenewSuccess", "android", responseMsgJson);
        } else {
            String script = "payForSoftwareRenewSuccess" + "(\"android\", " + toJsArgument(responseMsgJson) + ")";
            LogUtil.e(TAG, script);
            evaluateJavascript(script);
        }
    }

    @Override
    public void payForSoftwareRenewFailed(String responseMsgJson) {
        if (mAgentWeb != null) {
            mAgentWeb.getJsAccessEntrace().quickCallJs("payForSoftwareRenewFailed", "android", responseMsgJson);
        } else {
            String script = "payForSoftwareRenewFailed" + "(\"android\", " + toJsArgument(responseMsgJson) + ")";
            LogUtil.e(TAG, script);
            evaluateJavascript(script);
        }
    }

    @Override
    public void bankConsumeSuccess(String result) {
        if (mAgentWeb != null) {
            mAgentWeb.getJsAccessEntrace().quickCallJs("bankConsumeSuccess", "android", result);
        } else {
            String script = "bankConsumeSuccess" + "(\"android\", " + toJsArgument(result) + ")";
            LogUtil.e(TAG, script);
            evaluateJavascript(script);
        }
    }

    @Override
    public void bankConsumeFailed(String result) {
        if (mAgentWeb != null) {
            mAgentWeb.getJsAccessEntrace().quickCallJs("bankConsumeFailed", "android", result);
        } else {
            String script = "bankConsumeFailed" + "(\"android\", " + toJsArgument(result) + ")";
            LogUtil.e(TAG, script);
            evaluateJavascript(script);
        }
    }

    @Override
    public void bankCancelSuccess(String result) {
        if (mAgentWeb != null) {
            mAgentWeb.getJsAccessEntrace().quickCallJs("bankCancelSuccess", "android", result);
        } else {
            String script = "bankCancelSuccess" + "(\"android\", " + toJsArgument(result) + ")";
            LogUtil.e(TAG, script);
            evaluateJavascript(script);
        }
    }

    @Override
    public void bankCancelFailed(String result) {
        if (mAgentWeb != null) {
            mAgentWeb.getJsAccessEntrace().quickCallJs("bankCancelFailed", "android", result);
        } else {
            String script = "bankCancelFailed" + "(\"android\", " + toJsArgument(result) + ")";
            LogUtil.e(TAG, script);
            evaluateJavascript(script);
        }
    }

    @Override
    public void bankRefundSuccess(String result) {
        if (mAgentWeb != null) {
            mAgentWeb.getJsAccessEntrace().quickCallJs("bankRefundSuccess", "android", result);
        } else {
            String script = "bankRefundSuccess" + "(\"android\", " + toJsArgument(result) + ")";
            LogUtil.e(TAG, script);
            evaluateJavascript(script);
        }
    }

    @Override
    public void bankRefundFailed(String result) {
        if (mAgentWeb != null) {
            mAgentWeb.getJsAccessEntrace().quickCallJs("bankRefundFailed", "android", result);
        } else {
            String script = "bankRefundFailed" + "(\"android\", " + toJsArgument(result) + ")";
            LogUtil.e(TAG, script);
            evaluateJavascript(script);
        }
    }

    private void sunmiPayResult(String result) {
        if (mAgentWeb != null) {
            // Also carries the face-support answer that sunmiPay builds without calling the
            // payment service.
            mAgentWeb.getJsAccessEntrace().quickCallJs("sunmiPayResult", "android", result);
        } else {
            String script = "sunmiPayResult" + "(\"android\", " + toJsArgument(result) + ")";
            LogUtil.e(TAG, script);
            evaluateJavascript(script);
        }
    }

    private JSONObject getJSONObject(String data) {
        // Returns null for text that is not a JSON object, after showing the raw text in a toast;
        // bankConsume and sunmiPay stop on null.
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            showMsg("数据转换异常！" + data);
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCalendarAddSuccess(Long eventId) {
        LogUtil.e("onCalendarAddSuccess eventId = " + eventId);
        // -1 marks an insert that failed and is dropped. Otherwise the page gets businessId and
        // the id as text; for example id 42 calls the saved function with businessId and "42".
        if (eventId == -1) {
            return;
        }

        jsCallBackEx(calenderCallbackName,businessId,eventId + "");

    }

    private boolean isChromeInstalled(Intent sendIntent) {
        PackageManager pm = getPackageManager();
        try {
            // Only checks that the chrome package is installed.
            pm.getPackageInfo("com.android.chrome", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    private void openDrawer() {
        try {
            // Reached through openCashBox's post, which has already returned early when
            // woyouService was null.
            woyouService.openDrawer(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片到系统相册
     *
     * @param fileName   不带path的文件名,如：aa.png
     * @param imgBase64Str 图片的Base64字符串
     */
    private void saveImageToAlbum(final String fileName, final String imgBase64Str) {
        // A null or empty base64 string, or data that does not decode to a bitmap, shows a message
        // and saves nothing.
        if (CommonUtil.isNull(imgBase64Str)) {
            showMsg("参数为空，保存图片失败");
            return;
        }
        try {
            Bitmap bitmap = ImageUtils.stringToBitmap(imgBase64Str);
            if (bitmap == null) {
                showMsg("图片转换失败");
                return;
            }
            // Spaces and colons are removed from the name, so "a b:c.jpg" becomes "abc.jpg".
            final String targetFileName = fileName.replace(" ", "").replace(":", "");
            LogUtil.i("fileName = " + targetFileName);
            saveBitmap(bitmap, targetFileName);
        } catch (Exception e) {
            showMsg("保存图片失败");
            e.printStackTrace();
            LogUtil.e(e.getMessage());
        }
    }

    /**
     * Writes a JPEG at quality 100 straight into external storage under DCIM, or DCIM/Camera for
     * the brand named in the check, then asks the media scanner to index that path. Throws to
     * saveImageToAlbum on any file error.
     */
    public void saveBitmap(Bitmap bitmap, String fileName) throws Exception {
        String path;
        //小米用的是/DCIM/Camera
        if (Build.BRAND.equals("Xiaomi")) {
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName;
        } else {
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + fileName;
        }
        File f = new File(path);
        FileOutputStream fOut = null;
        fOut = new FileOutputStream(f);
        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) {
            fOut.flush();
            fOut.close();
        }
        MainActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        LogUtil.i("saveBitmap: fileName=" + path);
        showMsg("保存成功");
    }

//==================================start 打印==================================================================

    private void printBillQt8(final BillPrint8 billPrint) {
        // Runs on a new thread because the logo is fetched over HTTP first. The backend is the
        // first that applies: UMS devices only get a notice, then GP, HPRT, NT210, SX, Xprinter,
        // T2, and otherwise the Bluetooth device list in qt8Standard mode.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (CommonUtil.isNotNull(billPrint.getShopLogo())) {//logo
                        String urlPath = billPrint.getShopLogo();
                        LogUtil.e("url = " + urlPath);
                        URL url = new URL(urlPath);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        Bitmap bmp = BitmapFactory.decodeStream(is);
                        // Data that is not an image decodes to null: the bill prints without a logo.
                        billPrint.setLogoBitmap(bmp == null ? null : scaleImage(bmp));
                        is.close();
                    }
                    // The printers are driven from this worker thread, not the UI thread.
                    if (UMSPayUtil.isUMS(context)) {
                        showMsg("打印功能开发中");
                    } else if (isGpPrinterConnected) {
                        GpPrinterUtil.printBillQt8(billPrint, printerId);
                    } else if (isHprtConnected) {
                        HprtPrinterUtil.printBillQt8(billPrint);
                    } else if (isSunMiNt210) {
                        SunMiPrinterUtil.printBillQt8(billPrint);
                    } else if (isSXPrinterConnected) {
                        SxPrintUtil.printBillQt8(billPrint, sxPrinter);
                    } else if (isXprinter) {
                        XPrintUtil.printBillQt8(billPrint, xprinter);
                    } else if (isT2) {
                        Qt8PrintUtil.printBill(billPrint, woyouService, callback);
                    } else {
                        ZiCoxPrinter.listBluetoothDevice(MainActivity.this, billPrint, PRINT_TYPE_QT8);//蓝牙打印
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    LogUtil.e("异步打印失败e:" + e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.e("异步打印失败e1:" + e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("异步打印失败e2:" + e.getMessage());
                }
            }
        }).start();

    }

    /**
     * 异步下载logo后，按printType分发打印小票
     *
     * @param billPrint
     * @param json
     */
    private void printBillDqt(final BillPrint billPrint, final JSONObject json) {
        // Same thread and logo step as printBillQt8. Then printType picks the layout: cardSell and
        // cardTopup go to printCardSell, cashPayCode to printCash with that type, standard to
        // printStandard, and a JSON without printType to a plain cash ticket; other values only
        // show a message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (CommonUtil.isNotNull(billPrint.getPrintLogo())) {//logo
                        String urlPath = billPrint.getPrintLogo();
                        LogUtil.e("url==", urlPath);
                        URL url = new URL(urlPath);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        Bitmap bmp = BitmapFactory.decodeStream(is);
                        // Data that is not an image decodes to null: the bill prints without a logo.
                        billPrint.setLogoBitmap(bmp == null ? null : scaleImage(bmp));
                        is.close();
                    }
                    if (json.has(PRINT_TYPE)) {
                        String printType = json.getString(PRINT_TYPE);//打印类别
                        LogUtil.i("printType", printType);
                        if (PRINT_TYPE_CARD_SELL.equals(printType)) {
                            printCardSell(billPrint, PRINT_TYPE_CARD_SELL);
                        } else if (PRINT_TYPE_CARD_TOPUP.equals(printType)) {
                            printCardSell(billPrint, PRINT_TYPE_CARD_TOPUP);
                        } else if (PRINT_TYPE_CASH_PAY_CODE.equals(printType)) {
                            printCash(billPrint, PRINT_TYPE_CASH_PAY_CODE);
                        } else if (PRINT_TYPE_CARD_STANDARD.equals(printType)) {
                            printStandard(billPrint);
                        } else {
                            showMsg("不支持的打印类别 ： " + printType);
                        }
                    } else {
                        //正常扫码打印之类的
                        printCash(billPrint, null);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    LogUtil.e("异步打印失败e:" + e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.e("异步打印失败e1:" + e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("异步打印失败e2:" + e.getMessage());
                }
            }
        }).start();

    }

    /**
     * @param url  打印图片路径
     * @param type 1 打印logo图 2 打印会员签名
     */
    private void returnBitMap(final String url, final int type) {
        // One thread per image. JsObject.printBill starts exactly one for the logo and one for the
        // signature per mr bill, and each sets its image on the shared billPrint before waiting at
        // the barrier.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty url skips the download but the thread still reaches the barrier below.
                if (CommonUtil.isNotNull(url)) {
                    URL myFileUrl = null;
                    LogUtil.e("url==", url);
                    try {
                        myFileUrl = new URL(url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    try {
                        HttpURLConnection conn = (HttpURLConnection) myFileUrl
                                .openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        // Type 1 is the logo: on T2 it is scaled to 160 pixels wide and cropped to
                        // a circle, elsewhere drawn 140 pixels wide on white. Type 2 is the
                        // signature, scaled the same way without the crop.
                        switch (type) {
                            case 1:
                                if (isT2) {
                                    billPrint.setLogoBitmap(makeRoundCorner(scaleImage(BitmapFactory.decodeStream(is))));
                                } else {
                                    billPrint.setLogoBitmap(compressPic(BitmapFactory.decodeStream(is)));
                                }

                                break;
                            case 2:
                                if (isT2) {
                                    billPrint.setSignBitmap(scaleImage(BitmapFactory.decodeStream(is)));
                                } else {
                                    billPrint.setSignBitmap(compressPic(BitmapFactory.decodeStream(is)));
                                }

                                break;
                            default:
                                break;
                        }
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

                // 等待其他下载线程，全部到达屏障后继续
                try {
                    // Reached even when the url is empty or the download or decoding throws, so
                    // the other download threads are released. The barrier's party count must
                    // equal the number of returnBitMap threads started for it.
                    cyclicBarrier.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (BrokenBarrierException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Example: a 320x200 bitmap gets scale 0.5 and becomes 160x100; a narrower image is enlarged
     * by the same rule.
     */
    private Bitmap scaleImage(Bitmap bm) {//按宽度160等比缩放图片
        int w = bm.getWidth();
        int h = bm.getHeight();
        Integer wid = 160;
        float scale = (float) wid / w;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); //长和宽放大缩小的比例
        bm = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
        return bm;
    }

    public static Bitmap compressPic(Bitmap bm) {//按宽度140等比绘制到白底图片上
        int w = bm.getWidth();
        int h = bm.getHeight();
        Integer wid = 140;
        // The ratio is rounded HALF_UP to two decimals, so the height is approximate. Example:
        // w=300, h=200 gives 140/300=0.4667, rounded to 0.47, so scaledHeight=94 instead of 93. For w above
        // 28000 the ratio rounds to 0.00, scaledHeight is 0, and createBitmap rejects a zero height.
        Double ratio = (new BigDecimal(Double.toString(wid))).divide(new BigDecimal(Double.toString(w)), 2,
                BigDecimal.ROUND_HALF_UP).doubleValue();//保留两位小数
        int scaledHeight = new Double(ratio * h).intValue();//计算成比列后的图片高度。

        // The output is exactly 140 pixels wide and the source is stretched into it over a white
        // fill, so transparent areas print as white.
        Bitmap endBitmap = Bitmap.createBitmap(wid, scaledHeight, Bitmap.Config.ARGB_8888);//返回指定宽高的Bitmap对象
        Canvas canvas = new Canvas(endBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bm, new Rect(0, 0, w, h), new Rect(
                        0, 0, wid, scaledHeight),
                null);
        return endBitmap;
    }

    /**
     * Example: a 200x100 bitmap gives the centred square from x 50 to 150 and a radius of 50, so
     * the output keeps its 200x100 size with a circle in the middle and transparent corners.
     */
    private Bitmap makeRoundCorner(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int left = 0, top = 0, right = width, bottom = height;
        float roundPx = height / 2;
        if (width > height) {
            left = (width - height) / 2;
            top = 0;
            right = left + height;
            bottom = height;
        } else if (height > width) {
            left = 0;
            top = (height - width) / 2;
            right = width;
            bottom = top + width;
            roundPx = width / 2;
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(left, top, right, bottom);
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the grey shape was drawn, so everything outside
        // the circle stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    private void printStandard(BillPrint billPrint) {
        // Backend order: UMS devices build text and print through UMSPrintUtils, then GP, HPRT,
        // NT210 and T2, and otherwise the Bluetooth device list in standard mode.
        if (UMSPayUtil.isUMS(MainActivity.this)) {
            String text = UMSPrintUtils.buildStandardText(billPrint);
            UMSPrintUtils.deviceServiceLogin(MainActivity.this, text);
        } else if (isGpPrinterConnected) {
            GpPrinterUtil.printStandard(billPrint, printerId);
        } else if (isHprtConnected) {
            HprtPrinterUtil.printStandard(billPrint);
        } else if (isSunMiNt210) {
            SunMiPrinterUtil.printStandard(billPrint);
        } else if (isT2) {
            printStandardT2(billPrint);
        } else {

            ZiCoxPrinter.listBluetoothDevice(MainActivity.this, billPrint, PRINT_TYPE_CARD_STANDARD);//蓝牙打印
        }
    }

    /**
     * 打印小票
     *
     * @param billPrint
     * @param type      打印类型，cardSell会员卡售卖，cardTopup会员卡充值
     */
    private void printCardSell(BillPrint billPrint, String type) {
        // type is passed unchanged to every backend, including the Bluetooth list as its print
        // mode.
        if (UMSPayUtil.isUMS(MainActivity.this)) {
            String text = UMSPrintUtils.buildCardSellText(billPrint, type);
            UMSPrintUtils.deviceServiceLogin(MainActivity.this, text);
        } else if (isGpPrinterConnected) {
            GpPrinterUtil.printCardSell(billPrint, type, printerId);
        } else if (isHprtConnected) {
            HprtPrinterUtil.printCardSell(billPrint, type);
        } else if (isSunMiNt210) {
            SunMiPrinterUtil.printCardSell(billPrint, type);
        } else if (isT2) {
            printCardSellT2(billPrint, type);
        } else {
            ZiCoxPrinter.listBluetoothDevice(MainActivity.this, billPrint, type);//蓝牙打印
        }
    }

    /**
     * 售卡小单
     */
    private void printCardSellT2(BillPrint billPrint, String type) {
        // Sends the ticket to woyouService step by step. The first RemoteException ends the ticket
        // where it stands, so part of it may already be printed, and a message is shown.
        try {
            woyouService.setAlignment(1, null);
            woyouService.setFontSize(fontSizeTitle, null);

            String title;
            String timeText;
            // cardSell prints 办卡 with createTime formatted to minutes; cardTopup and any other
            // type print 充值 with the ready-made date text.
            if (PRINT_TYPE_CARD_SELL.equals(type)) {
                title = "办卡";
                timeText = DateUtils.formatDate(billPrint.getCreateTime(), "yyyy-MM-dd HH:mm");
            } else {
                title = "充值";
                timeText = billPrint.getDateText();
            }

            setBoldOn(true);
            setLineHeight(34);
            printText(billPrint.getCurShop().getName());

            if (billPrint.getLogoBitmap() != null) {
                woyouService.printBitmapCustom(billPrint.getLogoBitmap(), 2, callback);
                woyouService.lineWrap(1, callback);
            }

            if (CommonUtil.isNotNull(billPrint.getPrintIndex())) {
                printText(title + "小单(第" + billPrint.getPrintIndex() + "次打印)");
            } else {
                printText(title + "小单");
            }
            setBoldOn(false);

            setLineHeight(0);
            woyouService.lineWrap(1, null);
            printSplit();

            woyouService.setFontSize(fontSizeNormal, null);
            woyouService.setAlignment(0, null);

            printText(title + "单号：" + billPrint.getBillId());
            printText(title + "日期：" + timeText);
            printText("会员姓名：" + CommonUtil.formatSunMiPrintString(billPrint.getUserName()));
            printText("会员卡号：" + CommonUtil.formatSunMiPrintString(billPrint.getCardNo()));
            printText("会员类型：" + CommonUtil.formatSunMiPrintString(billPrint.getCardTypeName()));
            if (PRINT_TYPE_CARD_TOPUP.equals(type)) {
                String storeType ;
                if (CommonUtil.isNull(billPrint.getStoreTypeText())) {
                    storeType = "存款";
                } else {
                    storeType = CommonUtil.formatSunMiPrintString(billPrint.getStoreTypeText());
                }

                printText("异动方式：" + storeType);
            }

            printSplit();
            setBoldOn(true);
            printText("账户明细");
            setBoldOn(false);
            // Resets the printer settings after the header, so the sections below start from the
            // service defaults.
            woyouService.printerInit(null);

            if (!CommonUtil.isEmpty(billPrint.getAccList())) {
                printSplit();
                setLineHeight(0);

                // The widths of every table on these tickets add up to 36, for example 16+10+10 or
                // 26+10, so all rows share one line width.
                int[] columnsWidth ;
                int[] columnsAlign ;
                String[] columnsText;

                if (PRINT_TYPE_CARD_SELL.equals(type)) {
                    columnsText = new String[] {"账户名称", "余额"};
                    columnsWidth = new int[]{26, 10};
                    columnsAlign = new int[]{0, 2};
                } else {
                    columnsText = new String[] {"账户名称", "异动", "余额"};
                    columnsWidth = new int[]{16, 10, 10};
                    columnsAlign = new int[]{0, 2, 2};
                }
                printColumnsString(columnsText, columnsWidth, columnsAlign);

                int i = 0;
                String[] columnsDesText;
                for (AccountEx account : billPrint.getAccList()) { /// 账户余额
                    // The first data row of each table gets line height 32 and later rows 30.
                    if (i == 0) {
                        setLineHeight(32);
                    } else {
                        setLineHeight(30);

                    }
                    i++;

                    if (PRINT_TYPE_CARD_SELL.equals(type)) {
                        columnsDesText = new String[] {
                                CommonUtil.formatSunMiPrintString(account.getName()), account.getBalance()
                        };
                    } else {
                        columnsDesText = new String[] {
                                CommonUtil.formatSunMiPrintString(account.getName()), account.getAddAmt(), account.getBalance()
                        };
                    }

                    printColumnsString(columnsDesText, columnsWidth, columnsAlign);
                }
            }

            if (!CommonUtil.isEmpty(billPrint.getPayDetails())) {
                printSplit();
                setLineHeight(0);

                int[] columnsWidth = {26, 10};
                int[] columnsAlign = {0, 2};
                printColumnsString(new String[] {"支付明细", "金额"}, columnsWidth, columnsAlign);

                int i = 0;
                for (PayWay payWay : billPrint.getPayDetails()) { /// 支付明细
                    if (i == 0) {
                        setLineHeight(32);
                    } else {
                        setLineHeight(30);
                    }
                    i++;

                    printColumnsString(new String[] {
                            CommonUtil.formatSunMiPrintString(payWay.getPayWay()), NumberUtils.formatNumber(payWay.getPayAmt(), 1)
                    }, columnsWidth, columnsAlign);
                }
            }

            if (!CommonUtil.isEmpty(billPrint.getSaleEmpList())) {
                printSplit();
                setLineHeight(0);

                int[] columnsWidth = {26, 10};
                int[] columnsAlign = {0, 2};
                printColumnsString(new String[] {"销售人员", "业绩比例"}, columnsWidth, columnsAlign);

                int i = 0;
                for (SaleEmp saleEmp : billPrint.getSaleEmpList()) { /// 销售人员
                    if (i == 0) {
                        setLineHeight(32);
                    } else {
                        setLineHeight(30);
                    }
                    i++;

                    printColumnsString(new String[] {
                            CommonUtil.formatSunMiPrintString(saleEmp.getSellerName()), CommonUtil.formatSunMiPrintString(saleEmp.getScale()) + "%"
                    }, columnsWidth, columnsAlign);
                }
            }

            printSplit();
            setLineHeight(31);
            printText("备注：" + CommonUtil.formatSunMiPrintString(billPrint.getRemark()));
            printText("门店电话：" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getPhone()));
            printText("门店地址：" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getAddress()));

            if (CommonUtil.isNotNull(billPrint.getPrintThanking())) {
                printText(billPrint.getPrintThanking());
            } else {
                printText("感谢您的光临！");
            }

            printText("收银员：" + billPrint.getUserId());
            printText("签字：");
            printText("\n");

            woyouService.cutPaper(callback);
        } catch (RemoteException e) {
            showMsg("打印服务异常");
            e.printStackTrace();
        }
    }

    /**
     * 标准单打印
     */
    private void printStandardT2(BillPrint billPrint) {
        // Prints the shop name, logo and title centred, then the three lists left-aligned, each
        // after a split line, then feeds four lines and cuts.
        try {
            woyouService.setAlignment(1, null);
            woyouService.setFontSize(fontSizeTitle, null);

            setBoldOn(true);
            setLineHeight(34);
            printText(billPrint.getCurShop().getName());

            if (billPrint.getLogoBitmap() != null) {
                woyouService.printBitmapCustom(billPrint.getLogoBitmap(), 2, callback);
                woyouService.lineWrap(1, callback);
            }

            printText(billPrint.getTitle());
            setBoldOn(false);

            setLineHeight(0);
            woyouService.lineWrap(1, null);

            woyouService.setFontSize(fontSizeNormal, null);
            setLineHeight(26);

            woyouService.setAlignment(0, null);
            printStandardList(billPrint.getTopList());
            printStandardList(billPrint.getContentList());
            printStandardList(billPrint.getOtherList());
            woyouService.lineWrap(4, null);
            woyouService.cutPaper(callback);
        } catch (RemoteException e) {
            showMsg("打印服务异常");
            e.printStackTrace();
        }
    }

    private void printStandardList(List<StandardPrint> list) {
        try {
            // A null or empty list prints nothing, not even the split line.
            if (!CommonUtil.isEmpty(list)) {
                printSplit();

                int i = 0;
                for (StandardPrint print : list) {
                    // A subTitle item after the first one gets a blank line before it, separating
                    // the groups within a list.
                    if (i != 0 && "subTitle".equals(print.getType())) {
                        woyouService.lineWrap(1, null);
                    }
                    printText(print.getName() + " " + CommonUtil.formatString(print.getValue()));
                    i++;
                }
            }
        } catch (RemoteException e) {
            showMsg("打印服务异常");
            e.printStackTrace();
        }
    }

    /**
     * 收款小单
     */
    private void printCash(BillPrint billPrint, String type) {
        // type matters only on T2, where cashPayCode turns the title into 预结单; the Bluetooth path
        // always passes the cash mode.
        if (UMSPayUtil.isUMS(this)) {
            printCashUMS(billPrint);
        } else if (isGpPrinterConnected) {
            GpPrinterUtil.printCash(billPrint, printerId);
        } else if (isHprtConnected) {
            HprtPrinterUtil.printCash(billPrint);
        } else if (isSunMiNt210) {
            SunMiPrinterUtil.printCash(billPrint);
        } else if (isT2) {
            printCashT2(billPrint, type);
        } else {
            ZiCoxPrinter.listBluetoothDevice(this, billPrint, PRINT_TYPE_CASH);
        }
    }

    /**
     * 收款小单 UMS
     */
    private void printCashUMS(BillPrint billPrint) {
        String printText = UMSPrintUtils.buildCashText(billPrint);
        UMSPrintUtils.deviceServiceLogin(this, printText);
    }

    /**
     * 收款小单 T2
     */
    private void printCashT2(BillPrint billPrint, String type) {
        // Builds the cash ticket on woyouService: header, bill and member lines, item tables,
        // optional QR code, then the shop footer and a cut.
        try {
            woyouService.setAlignment(1, null);
            woyouService.setFontSize(fontSizeTitle, null);

            setBoldOn(true);
            setLineHeight(34);
            printText(billPrint.getCurShop().getName());

            if (billPrint.getLogoBitmap() != null) {
                woyouService.printBitmapCustom(billPrint.getLogoBitmap(), 2, callback);
                woyouService.lineWrap(1, callback);
            }

            if (PRINT_TYPE_CASH_PAY_CODE.equals(type)) {
                printText("预结单");
            } else {
                if (CommonUtil.isNotNull(billPrint.getPrintIndex())) {
                    printText("收银小单(第" + billPrint.getPrintIndex() + "次打印)");
                } else {
                    printText("收银小单");
                }
            }
            setBoldOn(false);

            setLineHeight(0);
            printSplit();

            woyouService.setFontSize(fontSizeNormal, null);
            woyouService.setAlignment(0, null);

            String billNo = billPrint.getLinkBillingId();
            String spendTime;
            // A ready-made creation date text wins over the formatted updateDate.
            if (CommonUtil.isNotNull(billPrint.getCreatDateText())) { //预生成单
                spendTime = billPrint.getCreatDateText();
            } else {
                spendTime = DateUtils.formatDate(billPrint.getUpdateDate(), "yyyy-MM-dd HH:mm");
            }
            printText("消费单号：" + billNo);
            printText("消费日期：" + spendTime);
            if (CommonUtil.isNotNull(billPrint.getUserTypeText())) {
                printText("客户类型：" + billPrint.getUserTypeText());
            }

            // Member lines appear only when a card with a card number is present; each optional
            // card field prints only when it has a value.
            if (billPrint.getCard() != null && CommonUtil.isNotNull(billPrint.getCard().getCardNo())) {
                printText("会员名称：" + billPrint.getCard().getUserName());
                printText("消费卡号：" + billPrint.getCard().getCardNo());
                if (CommonUtil.isNotNull(billPrint.getCard().getPrintCardType())) {
                    printText("会员卡类别：" + billPrint.getCard().getPrintCardType());
                }
                if (CommonUtil.isNotNull(billPrint.getCard().getPrintMobile())) {
                    printText("会员手机：" + billPrint.getCard().getPrintMobile());
                }
                if (CommonUtil.isNotNull(billPrint.getCard().getPrintEffDate())) {
                    printText("卡有效期：" + billPrint.getCard().getPrintEffDate());
                }
                if (CommonUtil.isNotNull(billPrint.getCard().getPrintRemark())) {
                    printText("会员备注：" + billPrint.getCard().getPrintRemark());
                }
            }

            printSplit();
            setBoldOn(true);
            printText("消费明细");

            // The header and item rows share the 14/6/6/10 split; the four leading spaces in the
            // price column indent it under the item name printed on the line above.
            int[] columnsWidth = {14, 6, 6, 10};
            int[] columnsAlign = {0, 2, 2, 2};
            printColumnsString(new String[] {"    标准价", "数量", "折扣", "金额"}, columnsWidth, columnsAlign);
            setBoldOn(false);

            woyouService.printerInit(null);
            printSplit();

            if (!CommonUtil.isEmpty(billPrint.getServiceInfos())) { //服务
                columnsWidth = new int[] {14, 6, 6, 10};
                columnsAlign = new int[] {0, 2, 2, 2};
                for (ServiceInfo info : billPrint.getServiceInfos()) {
                    setLineHeight(32);
                    printText(info.getProjectName());
                    setLineHeight(30);
                    printColumnsString(new String[] {
                            "    " + CommonUtil.formatSunMiPrintString(info.getPrice()),
                            CommonUtil.formatSunMiPrintString(info.getQuantity()), CommonUtil.formatSunMiPrintString(info.getDisText()),
                            CommonUtil.formatSunMiPrintString(info.getPriceText())
                    }, columnsWidth, columnsAlign);
                }
            }
            if (!CommonUtil.isEmpty(billPrint.getProductInfos())) { //产品
                columnsWidth = new int[] {14, 6, 6, 10};
                columnsAlign = new int[] {0, 2, 2, 2};
                for (ProductInfo info : billPrint.getProductInfos()) {
                    setLineHeight(32);
                    printText(info.getProductName());
                    setLineHeight(30);
                    printColumnsString(new String[] {
                            "    " + CommonUtil.formatSunMiPrintString(info.getPrice()),
                            CommonUtil.formatSunMiPrintString(info.getQuantity()), CommonUtil.formatSunMiPrintString(info.getDisText()),
                            CommonUtil.formatSunMiPrintString(info.getPriceText())
                    }, columnsWidth, columnsAlign);
                }
            }

            if (!CommonUtil.isEmpty(billPrint.getCourseList())) { /// 课次，疗程
                printSplit();
                setLineHeight(0);

                columnsWidth = new int[] {18, 9, 9};
                columnsAlign = new int[] {0, 2, 2};
                printColumnsString(new String[] {"抵扣", "使用", "剩余"}, columnsWidth, columnsAlign);

                int i = 0;
                for (Course course : billPrint.getCourseList()) {
                    if (i == 0) {
                        setLineHeight(32);
                    } else {
                        setLineHeight(30);
                    }
                    i++;
                    printColumnsString(new String[]{
                            CommonUtil.formatSunMiPrintString(course.getProjectName()), CommonUtil.formatSunMiPrintString(course.getQuantity()), CommonUtil.formatSunMiPrintString(course.getRemainCnt())
                    }, columnsWidth, columnsAlign);
                }
            }

            if (!CommonUtil.isEmpty(billPrint.getPayList())) { /// 支付列表
                printSplit();
                setLineHeight(0);

                columnsWidth = new int[] {18, 9, 9};
                columnsAlign = new int[] {0, 2, 2};
                printColumnsString(new String[] {"支付明细", "消费", "剩余"}, columnsWidth, columnsAlign);

                int i = 0;
                for (BillingPayWay payWay : billPrint.getPayList()) {
                    if (i == 0) {
                        setLineHeight(32);
                    } else {
                        setLineHeight(30);
                    }
                    i++;
                    printColumnsString(new String[] {
                            CommonUtil.formatSunMiPrintString(payWay.getPayCodeName()), CommonUtil.formatSunMiPrintString(payWay.getPayAmt()), CommonUtil.formatSunMiPrintString(payWay.getRemainAmt())
                    }, columnsWidth, columnsAlign);
                }
            }

            if (!CommonUtil.isEmpty(billPrint.getCardAccList())) { //账户信息
                printSplit();
                setLineHeight(0);

                columnsWidth = new int[] {26, 10};
                columnsAlign = new int[] {0, 2};
                printColumnsString(new String[] {"账户余额", "剩余"}, columnsWidth, columnsAlign);

                int i = 0;
                for (Account account : billPrint.getCardAccList()) {
                    if (i == 0) {
                        setLineHeight(32);
                    } else {
                        setLineHeight(30);
                    }
                    i++;
                    printColumnsString(new String[] {
                            CommonUtil.formatSunMiPrintString(account.getName()), NumberUtils.formatNumber(account.getBalance(), 1)
                    }, columnsWidth, columnsAlign);
                }
            }

            if (!CommonUtil.isEmpty(billPrint.getCardCourseList())) { /// 品项课次
                printSplit();
                setLineHeight(0);

                columnsWidth = new int[] {26, 10};
                columnsAlign = new int[] {0, 2};
                printColumnsString(new String[] {"品项余额", "剩余"}, columnsWidth, columnsAlign);

                for (Course course : billPrint.getCardCourseList()) {
                    setLineHeight(32);
                    printColumnsString(new String[]{CommonUtil.formatSunMiPrintString(course.getProjectName()), course.getRemainCnt() + "次"}, columnsWidth, columnsAlign);

                    if (CommonUtil.isNotNull(course.getRemainAmt())) {
                        setLineHeight(30);
                        // The remaining amount takes a single right-aligned column of the full
                        // width 36, on its own line under the item.
                        printColumnsString(new String[]{"￥" + course.getRemainAmt()}, new int[]{36}, new int[]{2});
                    }
                }
            }

            if (!CommonUtil.isEmpty(billPrint.getCardPackageList())) { /// 品项套餐
                printSplit();
                setLineHeight(0);

                columnsWidth = new int[] {26, 10};
                columnsAlign = new int[] {0, 2};
                printColumnsString(new String[] {"套餐余额", "剩余"}, columnsWidth, columnsAlign);

                for (ComboNos combo : billPrint.getCardPackageList()) {
                    setLineHeight(32);
                    printColumnsString(new String[]{CommonUtil.formatSunMiPrintString(combo.getGda03c()), combo.getGte06f() + "次"}, columnsWidth, columnsAlign);
                }
            }

            if (CommonUtil.isNotNull(billPrint.getPayCodeUrl())) { /// 支付二维码
                // The QR code is centred, and alignment returns to left for the footer lines.
                woyouService.setAlignment(1, null);
                printSplit();
                woyouService.printQRCode(billPrint.getPayCodeUrl(), print_size, error_level, null);
                woyouService.setAlignment(0, null);
            }

            printSplit();
            setLineHeight(31);
            printText("备注：" + CommonUtil.formatSunMiPrintString(billPrint.getSettleRemark()));
            printText("门店电话：" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getPhone()));
            printText("门店地址：" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getAddress()));
            if (CommonUtil.isNotNull(billPrint.getPrintThanking())) {
                printText(billPrint.getPrintThanking());
            } else {
                printText("感谢您的光临！");
            }

            printText("收银员：" + billPrint.getUserId());
            printText("签字：");
            woyouService.lineWrap(1, null);

            woyouService.cutPaper(callback);
        } catch (RemoteException e) {
            showMsg("打印服务异常");
            e.printStackTrace();
        }
    }

    /**
     * Thin wrappers that pass woyouService to T2PrinterUtil; they let RemoteException reach the
     * caller's catch so one failure ends the whole ticket.
     */
    private void printText(String content) throws RemoteException {
        T2PrinterUtil.printText(content, woyouService);
    }

    private void printColumnsString(String[] colsTextArr, int[] colsWidthArr, int[] colsAlign) throws RemoteException {
        T2PrinterUtil.printColumnsString(colsTextArr, colsWidthArr, colsAlign, woyouService);
    }

    private void setLineHeight(int value) throws RemoteException {
        T2PrinterUtil.setLineHeight(value, woyouService);
    }

    private void setBoldOn(boolean isBold) throws RemoteException {
        T2PrinterUtil.setBoldOn(isBold, woyouService);
    }

    private void printSplit() throws RemoteException {
        T2PrinterUtil.printSplit(woyouService);
    }

    //调用收款
    public void callPayment(final String type){
        // On failure the payment service is initialised again before the user is asked to retry;
        // success needs no action here.
        PaymentService.getInstance().callPayment(type, new PaymentService.PaymentCallback() {
            @Override
            public void callSuccess() {
            }

            @Override
            public void callFail() {
                PaymentService.getInstance().init(getApplication());
                showMsg("调用收银台失败，请重试");
            }
        });
    }

    private boolean isCurrentDeviceConnected() {
        // Returns true when any attached USB device matches a product and vendor pair in
        // cameraMap. Keys are parsed as hex, so "0404" is compared as 1028.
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
                // Both ids must match the same entry; the first match ends the search.
                if (Integer.valueOf(k, 16) == usbDevice.getProductId() && Integer.valueOf(cameraMap.get(k), 16) == usbDevice.getVendorId()) {
                    LogUtil.i(TAG,"匹配成功 = "+k+", "+cameraMap.get(k));
                    return true;
                }
            }
        }

        return false;
    }

    private void usbConnectHprt(UsbDevice usbDevice) {
        // Holds the activity's lock while opening, so concurrent callers open the port one after
        // another. PortOpen returns 0 on success; any other code or an exception leaves
        // isHprtConnected false.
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

    private void createPrintBroadcastReceiver() {
        mGpBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    // Both permission actions are handled alike: on a grant the device goes to the
                    // driver named by the preference, HPRT through usbConnectHprt, NT210 by
                    // reconnecting through its own API, and any other choice through usbConn.
                    case "com.android.example.USB_PERMISSION":  // 常规USB打印机的授权结果
                    case ACTION_USB_PERMISSION_HPRT: // HPRT打印机的授权结果
                        // Locks the receiver object itself, not the activity.
                        synchronized (this) {
                            LogUtil.i("usb permission result : " + intent.getExtras());
                            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) { // 成功授权
                                if (usbDevice != null) {
                                    LogUtil.i("permission ok for device " + usbDevice);
                                    if (Constant.PRINT_USB_HPRT.equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT))) {
                                        usbConnectHprt(usbDevice);
                                    } else if (Constant.PRINT_USB_SUNMI_NT.equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT))) {
                                        connectSunmiUsbPrinter();
                                    } else {
                                        // 连接打印机
                                        usbConn(usbDevice);
                                    }
                                }
                            } else { // 授权失败
                                String productName = SystemPropertiesUtils.getProperty("ro.sunmi.productname", ""); // 取得产品型号，判断是否D3_PRO
                                // A denial broadcast without extras on D3_PRO retries the GP
                                // connect once, unless HPRT or NT210 is the default;
                                // gpPrinterConnectCnt blocks further retries until closePrinter
                                // resets it.
                                if (intent.getExtras() == null) {
                                    if ("D3_PRO".equals(productName) && gpPrinterConnectCnt < 1) {
                                        if (!Constant.PRINT_USB_HPRT.equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT)) && !Constant.PRINT_USB_SUNMI_NT.equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT))) { // 非HPRT、非商米NT210时重试连接佳博打印机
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
                    // HPRT closes its port, NT210 disconnects, and any other choice sends
                    // CONN_STATE_DISCONN so mHandler closes the GP port.
                    case UsbManager.ACTION_USB_DEVICE_DETACHED:
                        LogUtil.i("android.hardware.usb.action.USB_DEVICE_DETACHED");
                        if (Constant.PRINT_USB_HPRT.equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT))) {
                            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                            disconnectHprtUsbPrinter(usbDevice);
                        } else if (Constant.PRINT_USB_SUNMI_NT.equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT))) {
                            disconnectSunmiPrinter();
                        } else {
                            mHandler.obtainMessage(CONN_STATE_DISCONN).sendToTarget(); // USB打印机断开
                        }
                        break;
                    // 接收 Gp 打印机连接状态的监听
                    case DeviceConnFactoryManager.ACTION_CONN_STATE:
                        // Only the disconnect toast is filtered by printerId; every state updates
                        // isGpPrinterConnected whatever the device id.
                        int state = intent.getIntExtra(DeviceConnFactoryManager.STATE, -1);
                        int id = intent.getIntExtra(DeviceConnFactoryManager.DEVICE_ID, -1);
                        switch (state) {
                            case DeviceConnFactoryManager.CONN_STATE_DISCONNECT:  // 已断开
                                if (printerId == id) {
                                    showMsg(getString(R.string.str_conn_state_disconnect));
                                }
                                isGpPrinterConnected = false;
                                break;
                            case DeviceConnFactoryManager.CONN_STATE_CONNECTING:  // 连接中
                                showMsg(getString(R.string.str_conn_state_connecting));
                                isGpPrinterConnected = false;
                                break;
                            case DeviceConnFactoryManager.CONN_STATE_CONNECTED:  // 已连接
                                showMsg(getString(R.string.str_conn_state_connected) + "\n" + getConnDeviceInfo());
                                isGpPrinterConnected = true;
                                break;
                            case DeviceConnFactoryManager.CONN_STATE_FAILED:  // 连接失败
                                Utils.toast(MainActivity.this, getString(R.string.str_conn_fail));
                                showMsg(getString(R.string.str_conn_state_disconnect));
                                isGpPrinterConnected = false;
                                break;
                            default:
                                break;
                        }
                        break;
                    // Any USB attach, printer or not, retries the chosen driver's connect in the
                    // same order as the start-up delay.
                    case UsbManager.ACTION_USB_DEVICE_ATTACHED: // 任何USB设备插入
                        LogUtil.i("USB_DEVICE_ATTACHED");
                       if (Constant.PRINT_USB_HPRT.equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT))) {
                            connectHprtUsbPrinter(); // 连接新的打印机
                        } else if (Constant.PRINT_USB_SUNMI_NT.equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT))) {
                            connectSunmiUsbPrinter(); // 连接新的打印机
                        } else if (isXprinterSelected()) {
                            connectXprinter();
                        } else if (Constant.PRINT_USB_GP.equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT))) {
                            connectGpUsbPrinter(); // 连接新的打印机
                        } else if (Constant.PRINT_USB_SX.equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT))) {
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
        // Sends a fixed sample receipt to a connected GP printer. Only ESC printers get it; any
        // other command set gets the command-error toast through mHandler.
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
                    mHandler.obtainMessage(PRINTER_COMMAND_ERROR).sendToTarget();
                }
            }
        });
    }
    // 发送票据
    void sendReceipt() {
        // Runs on the pool thread from btnReceiptPrint; builds an ESC command vector with fixed
        // sample text and sends it at once.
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
        esc.addPrintAndLineFeed();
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
        // Compares the device against a fixed set of vendor and product id pairs; any other device
        // is not treated as a GP printer.
        int pid = mUsbDevice.getProductId();
        int vid = mUsbDevice.getVendorId();

        return (vid == 34918 && pid == 256) || (vid == 1137 && pid == 85) || (vid == 6790 && pid == 30084) || (vid == 26728 && pid == 256) || (vid == 26728 && pid == 512) || (vid == 26728 && pid == 256) || (vid == 26728 && pid == 768) || (vid == 26728 && pid == 1024) || (vid == 26728 && pid == 1280) || (vid == 26728 && pid == 1536);
    }
    // 查找并连接佳博等USB打印机
    public void connectGpUsbPrinter() {
        // Connects the first matching device and stops. The no-device toast shows only when
        // nothing matched, because the flag is reset on each pass and the loop breaks on a match.
        LogUtil.i("查找连接佳博USB打印机");
        UsbManager mUsbManager = (UsbManager) getSystemService(USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> iterator = deviceList.values().iterator();
        boolean noneUsbDeivce = false;
        if (deviceList.size() > 0) {
            while (iterator.hasNext()) {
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
        // Asks permission for every attached device that has a printer-class interface, once per
        // such interface; the result returns to the receiver under the HPRT action, which opens
        // the port on a grant.
        UsbManager mManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> devices = mManager.getDeviceList();
        for (UsbDevice device : devices.values()) {
            for (int index = 0; index < device.getInterfaceCount(); index++) {
                if (device.getInterface(index).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    LogUtil.i("PRINT_TAG", "vendorID--" + device.getVendorId() + "ProductId--" + device.getProductId());
                    // From Android 12 a PendingIntent must declare FLAG_IMMUTABLE or FLAG_MUTABLE:
                    // mutable, so the system can fill in the device and the grant, and explicit to
                    // this package. Below that, 0 keeps the old behaviour.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        mPermissionIntent = PendingIntent.getBroadcast(MainActivity.this, 0, new Intent(ACTION_USB_PERMISSION_HPRT).setPackage(getPackageName()), PendingIntent.FLAG_MUTABLE);
                    } else {
                        mPermissionIntent = PendingIntent.getBroadcast(MainActivity.this, 0, new Intent(ACTION_USB_PERMISSION_HPRT), 0);
                    }
                    mManager.requestPermission(device, mPermissionIntent);
                }
            }
        }
    }

    // 连接商米NT210 打印机
    public void connectSunmiUsbPrinter() {
        // The callbacks set isSunMiNt210; an immediate PrinterException also clears it.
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
        // Disconnects only when this activity marked the printer connected and the API agrees; the
        // flag is cleared either way.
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
        // The flag drops first, even for a null device; PortClose then runs once for each
        // printer-class interface of the device.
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
    private void connectUsbPrinter(String deviceName) {
        // Closes the old GP port first, then connects at once when permission is already held, or
        // asks for it; the grant reaches the receiver, which calls usbConn.
        closeGpPort();
        UsbDevice usbDevice = Utils.getUsbDeviceFromName(this, deviceName);
        if (usbManager == null) {
            LogUtil.e("usbManager is null");
            return;
        }
        LogUtil.e("usbManager NOT NULL");
        LogUtil.e("usbDevice = " + usbDevice);
        if (usbManager.hasPermission(usbDevice)) {
            LogUtil.i("start connectUsbPrinter: " + deviceName);
            usbConn(usbDevice);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mPermissionIntent = PendingIntent.getBroadcast(MainActivity.this, 0, new Intent("com.android.example.USB_PERMISSION").setPackage(getPackageName()), PendingIntent.FLAG_MUTABLE);
            } else {
                mPermissionIntent = PendingIntent.getBroadcast(MainActivity.this, 0, new Intent("com.android.example.USB_PERMISSION"), 0);
            }
            usbManager.requestPermission(usbDevice, mPermissionIntent);
        }
    }

    private void closeGpPort() {
        // Cancels the reader before closing the port, then nulls mPort so the manager no longer
        // holds it.
        if(DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] !=null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].mPort != null)
        {
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].reader.cancel();
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].mPort.closePort();
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].mPort=null;
        }
    }
    // 通过DeviceConnFactoryManager以USB方式连接打印机
    private void usbConn(UsbDevice usbDevice) {
        // Building registers a new manager at printerId, and openPort runs on the caller's thread.
        // isGpPrinterConnected turns true only when the ACTION_CONN_STATE broadcast reports
        // connected.
        new DeviceConnFactoryManager
                .Build()
                .setId(printerId)
                .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.USB)
                .setUsbDevice(usbDevice)
                .setContext(this)
                .build();
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].openPort();
    }

    public void btnDisConn(View view) {
        // The actual close happens in mHandler's CONN_STATE_DISCONN case, which also clears
        // isGpPrinterConnected.
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] !=null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getConnState()) {
            mHandler.obtainMessage(CONN_STATE_DISCONN).sendToTarget();
        } else {
            Utils.toast(this,getString(R.string.str_cann_printer));
        }
    }

    // 获取打印机状态
    public void getPrinterState() {
        // Sends a status query matching the printer's current command set; whichFlag is set before
        // the query is queued.
        if(DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] == null || !DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getConnState()) {
            Utils.toast(this,getString(R.string.str_cann_printer));
            return ;
        }
        DeviceConnFactoryManager.whichFlag=true;
        ThreadPool.getInstantiation().addTask(new Runnable() {
            @Override
            public void run() {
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

    private void initXprinter() {
        // POSConnect must be initialised before createDevice; registerGpPrinterReceiver does this
        // before the delayed connect when Xprinter is the default.
        POSConnect.init(this);
    }

    /**
     * Closes an SX connection first. The loop does not break, so the last matching device in the
     * list is used; isXprinter is set later by xprinterConnectListener.
     */
    private void connectXprinter() {
        closeSxPrinter();
        UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        Iterator<UsbDevice> iterator = deviceList.values().iterator();
        int count = deviceList.size();
        boolean bHasPrinter = false;
        String usbAddr = null;
        if (count > 0) {
            while (iterator.hasNext()) {
                UsbDevice usbDevice = iterator.next();
                LogUtil.e("connectXprinter: " + usbDevice.getDeviceName() + ", ProductId = " + usbDevice.getProductId() + ", VendorId = " + usbDevice.getVendorId() + ", ManufacturerName = " + usbDevice.getManufacturerName());
                //支持的打印机 VendorId / ProductId
                if ((usbDevice.getVendorId() == 1155 && usbDevice.getProductId() == 1803)
                        || (usbDevice.getVendorId() == 1155 && usbDevice.getProductId() == 22339)
                        || (usbDevice.getVendorId() == 8137 && usbDevice.getProductId() == 8214)) {
                    bHasPrinter = true;
                    usbAddr = usbDevice.getDeviceName();
                }
            }
        }
        if (!bHasPrinter) {
            showMsg(getResources().getText(R.string.none_usb_device).toString());
            return;
        }

        xprinterConnect = POSConnect.createDevice(POSConnect.DEVICE_TYPE_USB);
        LogUtil.e("xprinterConnect : " + JSON.toJSONString(xprinterConnect));
        if (xprinterConnect != null) {
            xprinterConnect.connect(usbAddr, xprinterConnectListener);
            LogUtil.e("xprinterConnect 1 : " + JSON.toJSONString(xprinterConnect));
            xprinter = new POSPrinter(xprinterConnect);
        }
    }

    /**
     * Closes the connection object; connectXprinter creates a new one on the next connect.
     */
    private void closeXprinter() {
        if (xprinterConnect != null) xprinterConnect.close();
    }

    /**
     * Describes the live GP connection by method for the connected toast; returns an empty string
     * when there is no manager or no connection.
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

    /**
     * A new UsbOperation replaces the static one, and its results arrive at sxPrinterHandler.
     */
    private void connectSxPrinter() {
        LogUtil.e("开始连接赛想打印机。。。。。。。。。。。。。。");
        sxOperation = new UsbOperation(this, sxPrinterHandler);
        UsbManager myUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        sxOperation.usbAutoConn(myUsbManager);
    }

    private void closeSxPrinter() {
        // Acts only while the connected flag is set.
        if (isSXPrinterConnected) {
            sxOperation.close();
            sxOperation = null;
            sxPrinter = null;
        }
    }

    //-----------------video play------------------------//

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        LogUtil.e(TAG, "music onCompletion .. ");
        if (mediaQueue == null || mediaQueue.size() <= 0) {
            isPlaying = false;
        } else {
            playMedia();
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.e("mPlayer error***************************** i=" + what + ", i1= " + extra);
        isPlaying = false;
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        isPlaying = true;
        LogUtil.e(TAG, "music onPrepared .. ");
    }

    /**
     * Called on the main thread from playMusic's post and from onCompletion; it takes one url from
     * the head of the queue, and a null or empty url plays nothing.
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
                // reset returns the reused player to its idle state, which setDataSource requires.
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
        // stop is called only while playing; reset and release follow in every case.
        if (mPlayer != null) {
            if (isPlaying) mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    //通过反射为MediaPlayer设置字幕控制器及其Handler
    private MediaPlayer getMediaPlayer(Context context) {
        // Uses reflection on hidden MediaPlayer subtitle classes to give the player a subtitle
        // controller whose handler runs on the calling thread. When any class, method or field is
        // missing, the exception is logged and the plain player is returned.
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
                // new Handler() binds to the calling thread's looper, the main one when playMedia
                // creates the player.
                f.set(subtitleInstance, new Handler());
            } catch (IllegalAccessException e) {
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

    //注册
    private void registerNetworkChangeReceiver() {
        // Listens for connectivity and Wi-Fi changes; NetworkChangeReceiver acts only on
        // CONNECTIVITY_ACTION and merely logs the other actions.
        LogUtil.e("registerNetworkChangeReceiver********************************");
        if (networkChangeReceiver != null) {
            LogUtil.e("NetworkChangeReceiver was already registered");
            return;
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
        // Answers the callback name saved by the last location or Wi-Fi bridge call.
        jsCallBack(type, jsCallName, json);
    }

    public void jsCallBackEx(final String callbackName, final String... params) {
        LogUtil.e(TAG, "jsCallBackEx | callbackName=" + callbackName + ", params=" + CommonUtil.concatJsParams(params));

        // Without a callback name nothing is called.
        if (CommonUtil.isNull(callbackName)) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the main thread because WebView calls must run there. AgentWeb
                // receives the raw params; LJWebView gets javascript:name(args) with the args
                // joined by CommonUtil.concatJsParams, or name() with none.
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

        final String script;
        // type 1 inserts json as code, for an object or array; any other type wraps it in single
        // quotes as a string literal, which holds while json contains no single quote, backslash
        // or line break. Example: type 2 with success yields name('success').
        if (type == 1) {
            script = callbackName + "(" + json + ")";
        } else {
            script = callbackName + "('" + json + "')";
        }
        LogUtil.e(TAG, "script = " + script);

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mAgentWeb != null) {
                    // AgentWeb receives json as one argument whatever the type.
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

    /**
     * Wi-Fi info is read once for the script and again inside the runnable for AgentWeb, so the
     * AgentWeb path sends the later reading.
     */
    public void jsWifiCallBack(int type) {
        final String script;
        if (type == 1) {
            script = jsCallName + "(" + getSystemWifiInfo() + ")";
        } else {
            script = jsCallName + "('" + getSystemWifiInfo() + "')";
        }

        LogUtil.e(TAG, "jsWifiCallBack: " + script);

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mAgentWeb != null) {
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
        // Sends a status word such as NotReachable or ReachableViaWWAN as a single-quoted string
        // to the last saved callback.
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
        // Only unregisters when a receiver is held, then forgets it so a later start registers
        // afresh.
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
            networkChangeReceiver = null;
        }
    }

    public String getSystemWifiInfo() {
        // From API 26 a missing fine-location permission requests it and returns {}; otherwise the
        // result holds wifiName and SSID with the same name, plus BSSID.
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
        Map<String, String> params = new HashMap<>(3);
        if (info != null) {
            // Quotes around the SSID are stripped, so "Shop" becomes Shop; a name found through
            // the configured list below keeps the quotes as stored there.
            String wifiName = info.getSSID().replace("\"", "");
            String Bssid = info.getBSSID();
            if (WIFI_SSID_NONE.equals(wifiName)) {
                int currentNetId = info.getNetworkId();
                List<WifiConfiguration> configuredNetworkList = wifiMgr.getConfiguredNetworks();
                // Older versions return null instead of a list, for example with Wi-Fi off.
                if (configuredNetworkList != null) {
                    for (WifiConfiguration wifiConfiguration : configuredNetworkList) {
                        LogUtil.i("wifiConfiguration: " + wifiConfiguration.toString());
                        if (wifiConfiguration.networkId == currentNetId) {
                            wifiName = wifiConfiguration.SSID;
                            break;
                        }
                    }
                }
            }
            params.put("wifiName", wifiName);
            params.put("SSID", wifiName);
            params.put("BSSID", Bssid);
        }

        // Without connection info the map stays empty and the result is {}.
        String result = JSON.toJSONString(params);
        LogUtil.i(TAG, "wifi info = " + result);
        return result;
    }

    // ***************************监听网络状态***************************//

    // ***************************地理位置信息***************************//

    private void initLocationManager() {
        // When GPS is off the system location settings open, and setup stops only if that screen
        // cannot start; otherwise providers are set up at once, even while the settings screen
        // shows.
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
        // With enabledOnly false the chosen provider may be one that is currently turned off.
        bestProvider = locationManager.getBestProvider(criteria, false);

        myLocationListener = new MyLocationListener();
        startLocation();
    }

    public void startLocation() {
        LogUtil.e(TAG, "startLocation: ***************************");
        // Without either location permission it returns before requesting anything, so no stop is
        // scheduled either.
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

        // Updates every 1000 ms with no distance threshold; the post below removes them after 3
        // seconds, so only a short burst of fixes is taken.
        locationManager.requestLocationUpdates(bestProvider, 1000, 0, myLocationListener);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopLocation();
            }
        }, 3000);
    }

    /**
     * Uses cached fixes only, network first and then GPS, without waiting for a new one; the map
     * stays empty when neither has a fix and then serialises to {}.
     */
    public Map<String, String> getLocationInfo() {
        LogUtil.e(TAG, "getLocationInfo: ");

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //提示用户没有权限
            showMsg("定位权限未开启");
            return new HashMap<>();
        }

        Map<String, String> myLocationMap = new HashMap<>();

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
        locationManager.removeUpdates(myLocationListener);
    }

    // ***************************地理位置信息***************************//

    public void startUploadService() {
        initBaseService();
    }

    public void initBaseService() {
        // Shuts down any previous executor first so repeated calls leave no old schedule running.
        shutdownBaseService();

        // Five core threads; uploadTask runs once right away, and memoryTask every 60 seconds
        // after the first 3.
        baseExecService = new ScheduledThreadPoolExecutor(5);
        baseExecService.execute(uploadTask);
        baseExecService.scheduleAtFixedRate(memoryTask, 3, 60, TimeUnit.SECONDS);//监测内存
    }

    private void shutdownBaseService() {
        LogUtil.i("shutdownBaseService ================= ");
        // shutdown lets a running task finish but cancels the periodic schedule; the field keeps
        // the stopped executor until initBaseService replaces it.
        if (baseExecService != null) baseExecService.shutdown();
    }

    private void showUpDialog(String version, String url) {
        // Marks a download dialog as open; the two dialog buttons clear the flag.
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

    /**
     * Runs on an executor thread every 60 seconds and logs system available memory, the low-memory
     * flag and threshold in bytes and MB, plus the memory class and this VM's max, total and free
     * heap in MB.
     */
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

        // MB values use integer division by 1024*1024; for example 1073741824 bytes shows as
        // 1024M.
        logBuilder.append("\n    系统剩余内存: "+info.availMem+" / "+info.availMem/(1024*1024)+"M;")
                .append("\n    系统是否处于低内存运行: "+info.lowMemory)
                .append("\n    当系统剩余内存低于: "+info.threshold+" / "+info.threshold/(1024*1024)+"M时就看成低内存运行;");

        float maxMemory = (float) (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024));
        float totalMemory = (float) (Runtime.getRuntime().totalMemory() * 1.0 / (1024 * 1024));
        float freeMemory = (float) (Runtime.getRuntime().freeMemory() * 1.0 / (1024 * 1024));
        logBuilder.append("\n    memory:").append(memoryClass).append("M");
        logBuilder.append("\n    maxMemory:").append(maxMemory).append("M");
        logBuilder.append("\n    totalMemory:").append(totalMemory).append("M");
        logBuilder.append("\n    freeMemory:").append(freeMemory).append("M");

        LogUtil.e(TAG, logBuilder.toString());

    }

    public boolean ping3(String netAddress, int pingTimes, int timeOut) {
        Runtime runtime = Runtime.getRuntime();
        // -c 发送ping包的个数
        // -w 设置超时时间
        String cmd = "ping -c " + pingTimes + " -w " + timeOut + " " + netAddress;
        try {
            LogUtil.e("exec cmd: " + cmd);
            String host = netAddress.trim();
            // The command is run as an argument array, not a shell string; a blank host, or one
            // starting with - that ping would read as an option, is refused.
            if (host.isEmpty() || host.startsWith("-")) {
                LogUtil.e("invalid ping address: " + netAddress);
                return false;
            }
            Process p = runtime.exec(new String[]{"ping", "-c", String.valueOf(pingTimes), "-w", String.valueOf(timeOut), host});
            // waitFor blocks until ping exits, so the output is read only after the run; ping's -w
            // value caps the run in seconds.
            int status = p.waitFor();
            LogUtil.e("exec status : " + status);
            InputStreamReader inputStreamReader = new InputStreamReader(p.getInputStream());
            LineNumberReader read = new LineNumberReader(inputStreamReader);
            String readLine = "";
            String res = "";
            while ((readLine = read.readLine()) != null) {
                LogUtil.e("*******" + readLine);
                commandResultList.add(readLine);
                commandAdapter.notifyDataSetChanged();
                res = res + readLine;
            }
            LogUtil.e(res);
            // Only total loss counts as failure, so for example one reply out of ten returns true.
            if (res.indexOf("100% packet loss") != -1) {
                LogUtil.e("与 " + netAddress + " 连接不畅通.");
                return false;
            }
            LogUtil.e("与 " + netAddress + " 连接畅通.");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 测试网络连接情况
     *
     * @param address 测试地址
     */
    public void startPing(final String address) {
        LogUtil.e("startPing address : " + address);
        setTvPingMsShow(true);
        // A second call while a ping thread is set returns early after showing the label.
        if (pingThread != null) {
            LogUtil.e("pingThread is alive : " + pingThread.isAlive());
            return;
        }
        if (null == pingThread) {
            // A blank address falls back to a fixed default host.
            ping(CommonUtil.isNull(address) ? "api-pad.example" : address);
        }
    }

    public void stopPing() {
        LogUtil.e("stopPing ############");
        Thread thread = pingThread;
        if (thread != null) {
            // Clears the field before interrupting, so startPing can start a new thread at once;
            // destroying the process closes its output, which ends the read loop in the ping
            // thread.
            pingThread = null;
            thread.interrupt();
        }
        if (null != process) {
            process.destroy();
            process = null;
        }
        setTvPingMsShow(false);
    }

    /**
     * 设置ping显示
     *
     * @param visible true显示，否则隐藏
     */
    public void setTvPingMsShow(boolean visible) {
        // Posted to the UI thread because the JS bridge calls this from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("tvPingMs &&&&&&&&&&&" + tvPingMs);
                if (tvPingMs != null) {
                    if (visible) {
                        tvPingMs.setVisibility(View.VISIBLE);
                    } else {
                        tvPingMs.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * 使用Runtime exec()方法
     *
     * @param address 测试域名或IP
     */
    public void ping(final String address) {
        // Starts an unbounded ping that prints one line per reply; each line is parsed by
        // showPingMsRealTime until stopPing destroys the process.
        if (null == pingThread) {
            pingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    process = null;
                    try {
                        String command = "ping " + address;
                        LogUtil.e("exec cmd: " + command);
                        String host = address.trim();
                        if (host.isEmpty() || host.startsWith("-")) {
                            LogUtil.e("ping error : invalid address " + address);
                            return;
                        }
                        process = Runtime.getRuntime().exec(new String[]{"ping", host});
                        // stopPing may have run before exec, when there was no process to destroy.
                        if (Thread.currentThread().isInterrupted()) {
                            process.destroy();
                        }
                        InputStreamReader r = new InputStreamReader(process.getInputStream());
                        LineNumberReader returnData = new LineNumberReader(r);
                        String line = "";
                        while ((line = returnData.readLine()) != null) {
                            LogUtil.d("Ping result: " + line);
                            showPingMsRealTime(line);
                        }
                        LogUtil.e("");
                        System.out.println("与 " + address + " 连接畅通.");
                    } catch (Exception e) {
                        LogUtil.e("ping error : " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }
        // Starts the thread created above.
        pingThread.start();
    }

    private void showPingMsRealTime(final String result) {
        LogUtil.d("showPingMsRealTime: " + result);
        // Takes the text after time=, so a reply line ending in time=23.4 ms gives 23.4 ms, which
        // is green below 100.
        int timeIndex = result.indexOf("time=");
        // Lines without time= are ignored, including the ping header and summary lines.
        if (timeIndex <= 0) {
            return;
        }
        final String pingMs = result.substring(timeIndex).replace("time=", "");
        LogUtil.d("ping 返回值：" + pingMs);
        if (CommonUtil.isNotNull(pingMs)) {
            final float pingValue = Float.valueOf(pingMs.replace("ms", "").trim());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // process is null once stopPing has run, so a late update hides the label
                    // instead of showing a value.
                    if (process == null) {
                        tvPingMs.setVisibility(View.GONE);
                        return;
                    }
                    if (pingValue > 500) {
                        tvPingMs.setTextColor(colorRed);
                    } else if (pingValue > 100) {
                        tvPingMs.setTextColor(colorYellow);
                    } else {
                        tvPingMs.setTextColor(colorGreen);
                    }
                    tvPingMs.setText(pingMs);
                }
            });
        }
    }

    public void openDial(String phoneNumber) {
        Intent intent = new Intent();
        // ACTION_DIAL opens the dialer with the number filled in and needs no call permission.
        intent.setAction(Intent.ACTION_DIAL);
        // 设置要呼叫的电话号码，此处电话号码使用特殊格式：tel:+手机号码
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        startActivity(intent);
    }

    public void openMail(String email, String subject, String content, String extraText1) {
        String[] emailAddress = {email};
        Intent in = new Intent(Intent.ACTION_SENDTO);
        in.setData(Uri.parse("mailto:" + email));
        in.putExtra(Intent.EXTRA_EMAIL, emailAddress);//收件人地址存为数组
        in.putExtra(Intent.EXTRA_SUBJECT, subject);//标题
        in.putExtra(Intent.EXTRA_TEXT, content);//内容
        // The fourth argument becomes the chooser title.
        Intent intent = Intent.createChooser(in, extraText1);
        if (intent != null) {
            startActivity(intent);
        } else {
            Log.d("openEmail", "没有邮箱类型应用1");
        }
    }

    /**
     * 隐藏底部虚拟按键
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        View decorView = getWindow().getDecorView();
        // With immersive sticky the bars hide again shortly after a swipe reveals them; onResume
        // reapplies the flags each time.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * 复制文本到粘贴板
     *
     * @param text
     */
    public void copyTextToClipboard(String text) {
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("label", text);
        // 将ClipData内容放到系统剪贴板里。
        if (cm != null) {
            // Places the text on the system clipboard as a plain-text clip labelled label.
            cm.setPrimaryClip(mClipData);
        }
    }

    private void initPermissionMap() {
        // Only these permissions have display names; READ_EXTERNAL_STORAGE and READ_MEDIA_IMAGES
        // share the photos name.
        permissionMap.put(Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.permission_location));
        permissionMap.put(Manifest.permission.CAMERA, getString(R.string.permission_camera));
        permissionMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.permission_photos));
        permissionMap.put(Manifest.permission.READ_MEDIA_IMAGES, getString(R.string.permission_photos));
        permissionMap.put(Manifest.permission.READ_CALENDAR, getString(R.string.permission_calendar));
        permissionMap.put(Manifest.permission.READ_PHONE_STATE, getString(R.string.permission_phone));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.i("onRequestPermissionsResult: requestCode = " + requestCode);
        if (grantResults != null) {
            for (int i = 0; i < grantResults.length; i++) {
                LogUtil.d("onRequestPermissionsResult : " + permissions[i] + " = " + grantResults[i]);
            }
        }
        // Save-picture results retry the screenshot on a grant and return before the generic
        // handling below.
        if (requestCode == REQUEST_PERMISSION_SAVE_PIC) {
            //保存图片权限的回调
            if (isPermissionGranted(grantResults)) {
                captureLongWebView();
            } else {
                Toast.makeText(this, "权限被拒绝，无法保存图片", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Decided by the first result only; for the media request that is READ_MEDIA_IMAGES or
        // READ_EXTERNAL_STORAGE.
        if (isPermissionGranted(grantResults)) {
            //用户允许权限回调
            if (requestCode == REQUEST_PERMISSION_READ_MEDIA) {
                showPictureSelector();
            }
        } else {
            // When no rationale should be shown, the user chose not to be asked again, so only the
            // settings page can grant it. A cancelled request (empty arrays) ends here.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, getReadPhotoPermission())) {
                //用户拒绝权限回调
                showMsg(getString(R.string.permission_denied));
                clearWebViewFileCallback();
            } else if (permissions.length > 0) {
                //用户拒绝并且不再提示权限回调
                showPermissionDeniedExplanation(permissions[0]);
            }
        }
    }

    private static boolean isPermissionGranted(int[] grantResults) {
        // False for an empty result array, which a cancelled request gives.
        return grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    private void showPermissionDeniedExplanation(String permission) {
        // Both buttons answer pending chooser callbacks with null; the settings button first opens
        // this app's details page.
        String permissionName = permissionMap.get(permission);
        if (CommonUtil.isNull(permissionName)) {
            permissionName = getString(R.string.permission_default_name);
        }
        String message = getString(R.string.permission_denied_tip_a) + permissionName + getString(R.string.permission_denied_tip_b);
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(R.string.btn_setting, (dialog1, which) -> {
                    //跳转到系统的设置界面
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    clearWebViewFileCallback();
                }).setNegativeButton(getString(R.string.btn_cancel), (dialog1, which) -> {
                    clearWebViewFileCallback();
                }).show();
    }

    /**
     * 判断是否是AndroidT2机型，当前始终返回false
     *
     * @param os
     * @return
     */
    private boolean isDqtVersionOfT2(String os) {
        return false;
    }

    /**
     * Exposed to the page as androidInterface. The WebView calls these methods off the UI thread,
     * so UI work goes through handler, showMsg or runOnUiThread.
     */
    public class JsInterface {
        private static final String TAG = "JsInterface";

        private static final String APP_TYPE = "appType";
        private static final String EXT_ORDER_NO = "extOrderNo";
        private static final String TRANS_AMT = "amt";
        private static final String TRANS_TYPE = "transType";
        private static final String FACE_SUPPORT = "FaceSupport";

        /**
         * 设置登录信息
         *
         * @param custId 客户编码
         * @param compId 企业编号
         */
        @JavascriptInterface
        public void setLoginInfo(String custId, String compId) {
            // Sets AppData at once and saves both ids so initData can restore them at the next
            // start.
            LogUtil.e(TAG, "setLoginInfo : custId = " + custId + ", compId = " + compId);
            AppData.custId = custId;
            AppData.compId = compId;
            try {
                preferencesUtils.commitString(Constant.KEY_CUST_ID, custId);
                preferencesUtils.commitString(Constant.KEY_COMP_ID, compId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String startPing(String address) {
            // Returns the address it was given, whether or not a new ping started.
            LogUtil.e(TAG, "startPing address = " + address);
            MainActivity.this.startPing(address);
            return address;
        }

        @JavascriptInterface
        public void stopPing() {
            LogUtil.e(TAG, "stopPing ----------------");
            MainActivity.this.stopPing();
        }

        /**
         * 保存 key value 的值
         *
         * @param key   key 值
         * @param value value 值
         */
        @JavascriptInterface
        public String saveAppData(String key, String value) {
            // Writes any key into the same store the native keys live in, so a page key equal to
            // one of them changes that setting too; the key is returned.
            LogUtil.e(TAG, "saveAppData : key = " + key + ", value = " + value);
            try {
                preferencesUtils.commitString(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return key;
        }

        /**
         * 获取key 对应的值
         *
         * @param key 获取key 对应的值
         * @return
         */
        @JavascriptInterface
        public String getAppData(String key) {
            // When the stored value is empty, the key is written back with an empty value before
            // returning.
            LogUtil.e(TAG, "getAppData : key = " + key);
            String value = "";
            try {
                value = preferencesUtils.getString(key);
                if (CommonUtil.isNull(value)) {
                    preferencesUtils.commitString(key, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.e(TAG, "getAppData : value = " + value);
            return value;
        }

        /**
         * 设置默认打印机
         *
         * @param defaultPrint
         */
        @JavascriptInterface
        public void setDefaultPrint(String defaultPrint) {
            // Saves the choice and posts closePrinter; for a USB driver value the receiver is
            // registered again 1 second later, which itself connects after another second. Other
            // values only close the USB printers.
            LogUtil.e(TAG, "设置默认打印机:" + defaultPrint);
            PreferencesUtils.getInstance().commitString(DEFAULT_PRINT, defaultPrint);
            //切换打印机前，释放打印机资源，重新初始化打印
            handler.post(new Runnable() {
                @Override
                public void run() {
                    closePrinter();
                }
            });
            if (Constant.PRINT_USB_HPRT.equals(defaultPrint) || Constant.PRINT_USB_GP.equals(defaultPrint) || Constant.PRINT_USB_SUNMI_NT.equals(defaultPrint) ||
                    Constant.PRINT_USB_XPRINTER.equals(defaultPrint) || Constant.PRINT_USB_SX.equals(defaultPrint)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        registerGpPrinterReceiver();
                    }
                }, 1000);
            }
        }

        @JavascriptInterface
        public String getDefaultPrint() {
            // Returns the stored driver name as is.
            String defaultPrint = PreferencesUtils.getInstance().getString(DEFAULT_PRINT);
            LogUtil.e(TAG, "getDefaultPrint : " + defaultPrint);
            return defaultPrint;
        }

        /**
         * 设置默认浏览器内核
         *
         * @param browserKernel
         */
        @JavascriptInterface
        public void setBrowserKernel(String browserKernel) {
            // The kernel is chosen only in onCreate, so the activity finishes after 1.5 seconds
            // and the choice applies at the next start.
            LogUtil.e(TAG, "设置默认浏览器内核:" + browserKernel);
            PreferencesUtils.getInstance().commitString(DEFAULT_WEB_VIEW, browserKernel);
            showMsg("内核已更换，请重新打开应用");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1500);
        }

        @JavascriptInterface
        public String getBrowserKernel() {
            // Reports x5 when nothing is stored, although onCreate may then pick agentWeb for the
            // device model.
            String defaultKernel = PreferencesUtils.getInstance().getString(DEFAULT_WEB_VIEW, X5_WEB_VIEW);
            LogUtil.e(TAG, "获取当前浏览内核 : " + defaultKernel);
            return defaultKernel;
        }

        @JavascriptInterface
        public void setWebVersion(String web_version) {
            LogUtil.e(TAG, "设置网页版本:" + web_version);
            // Takes effect at the next getUrl, that is at the next start.
            PreferencesUtils.getInstance().commitString(WEB_VERSION, web_version);
        }

        @JavascriptInterface
        public void qrScan(String callback) {
            // The callback name is only logged; scan results always go to scanQRCodeSuccess
            // through onActivityResult and onScanResult.
            LogUtil.e(TAG, callback);
            ScanUtil.startScan(MainActivity.this, Constant.REQUEST_CODE_SCAN,
                    new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(0).create());
        }

        /**
         * 进行签名操作
         *
         * @param argString 扩展字段
         */
        @JavascriptInterface
        public void goSign(String argString) {
            LogUtil.e(TAG, argString);
            // The dialog reports back through onSignSuccess or onSignFailed.
            DialogSignature dialog = new DialogSignature(MainActivity.this, argString, MainActivity.this);
            dialog.show();
        }

        /**
         * 软件服务续费
         *
         * @param argString
         */
        @JavascriptInterface
        public void payForSoftwareRenew(String argString) {
            LogUtil.e(TAG, argString);
            // Parses the JSON into Bill; a parse error shows a dialog and no payment starts.
            if (CommonUtil.isNull(argString)) {
                showMsg("续费参数不能为空");
                return;
            }
            try {
                Bill bill = JSON.parseObject(argString, Bill.class);
                UMSAppPayUtil.getInstance().payForSoftwareRenew(MainActivity.this, bill);
            } catch (Exception e) {
                showAlertDialog("数据转换异常," + e.getMessage());
            }
        }

        /**
         * 发起消费支付
         *
         * @param argString json串，包含 amt 和 extOrderNo
         */
        @JavascriptInterface
        public void bankConsume(final String argString) {
            LogUtil.e(TAG, argString);
            JSONObject jsonObject = getJSONObject(argString);
            if (jsonObject == null) {
                return;
            }
            // amt defaults to "0" and extOrderNo to null when absent from the JSON.
            String amt = "0";
            if (jsonObject.has(TRANS_AMT)) {
                amt = jsonObject.optString(TRANS_AMT);
            }
            String extOrderNo = null;
            if (jsonObject.has(EXT_ORDER_NO)) {
                extOrderNo = jsonObject.optString(EXT_ORDER_NO);
            }
            UMSPayUtil.doConsume(MainActivity.this, amt, extOrderNo);
        }

        /**
         * 撤销支付
         *
         * @param argString json串
         */
        @JavascriptInterface
        public void bankCancel(final String argString) {
            LogUtil.e(TAG, argString);
            UMSPayUtil.doCancel(MainActivity.this, "", "");
        }

        /**
         * 退款
         *
         * @param argString json串
         */
        @JavascriptInterface
        public void bankRefund(final String argString) {
            LogUtil.e(TAG, argString);
            UMSPayUtil.doRefund(MainActivity.this, "", "", "",
                    "");
        }

        @JavascriptInterface
        public void sunmiPay(final String argString) {
            // Builds a payment request from amt, extOrderNo, appType and transType and hands it to
            // callPayment as JSON; the result comes back through sunmiPayResult.
            LogUtil.e(TAG, argString);
            JSONObject jsonObject = getJSONObject(argString);
            if (jsonObject == null) {
                showMsg("支付参数不能为空");
                return;
            }
            String amt = "0";
            if (jsonObject.has(TRANS_AMT)) {
                amt = jsonObject.optString(TRANS_AMT);
            }
            String extOrderNo = null;
            if (jsonObject.has(EXT_ORDER_NO)) {
                extOrderNo = jsonObject.optString(EXT_ORDER_NO);
            }
            String appType = null;
            if (jsonObject.has(APP_TYPE)) {
                appType = jsonObject.optString(APP_TYPE);
            }
            String transType = null;
            if (jsonObject.has(TRANS_TYPE)) {
                transType = jsonObject.optString(TRANS_TYPE);
            }
            //如果是请求检测是否支持人脸
            if (FACE_SUPPORT.equals(transType)) {
                try {
                    final JSONObject resultJson = new JSONObject();
                    // Face support is answered at once without a payment call, by checking
                    // attached USB devices against cameraMap; the answer is posted to the main
                    // thread for sunmiPayResult.
                    if (isCurrentDeviceConnected()) {
                        resultJson.put("resultCode", "T00");
                        resultJson.put("resultMsg", "支持人脸");
                    } else {
                        resultJson.put("resultCode", "FACE_NOT_SUPPORT");
                        resultJson.put("resultMsg", "不支持人脸");
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sunmiPayResult(resultJson.toString());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    showMsg("检测人脸失败");
                }
                return;
            }
            Request request = new Request();
            request.appType = appType;
            request.appId = getPackageName();
            request.transType = transType;
            long amount = 0;
            // A missing or non-numeric amt leaves the amount at 0.
            try {
                amount = Long.parseLong(amt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // transType 09 puts the order number into oriOrderId; every other type uses it as both
            // orderId and businessId.
            if ("09".equals(transType)) {
                request.oriOrderId = extOrderNo;
            } else {
                request.orderId = extOrderNo;
                request.businessId = extOrderNo;
            }
            request.amount = amount;
            Config requestConfig = new Config();
            requestConfig.processDisplay = true;
            requestConfig.resultDisplay = true;
            requestConfig.printTicket = true;
            requestConfig.printIdType = "";
            requestConfig.remarks = "";
            request.config = requestConfig;
            String resStr = JSON.toJSONString(request);
            callPayment(resStr);

        }

        @JavascriptInterface
        public void playMusic(String url) {
            LogUtil.i("JsInterface", "isPlaying = " + isPlaying + ", playMusic = " + url);
            if (mediaQueue == null) {
                mediaQueue = new LinkedList<String>();
            }
            mediaQueue.add(url);
            if (!isPlaying) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        playMedia();
                    }
                });
            }
        }

        /**
         * 获取定位信息
         */
        @JavascriptInterface
        public String getLocInfo(String param, String callbackName) {
            // Saves the callback name, then answers twice: once through jsCallBack to that name
            // and once as the return value.
            LogUtil.i("JsInterface", "getLocInfo param = " + JSON.toJSONString(param));
            LogUtil.i("JsInterface", "getLocInfo callName = " + callbackName);
            jsParam = param;
            jsCallName = callbackName;
            String locationInfo = JSON.toJSONString(getLocationInfo());
            jsCallBack(1, locationInfo);
            return locationInfo;
        }

        @JavascriptInterface
        public String getWifiInfo(String param, String callbackName) {
            LogUtil.i("JsInterface", "getWifiInfo param = " + JSON.toJSONString(param));
            LogUtil.i("JsInterface", "getWifiInfo callName = " + callbackName);
            jsParam = param;
            jsCallName = callbackName;
            jsWifiCallBack(1);
            return getSystemWifiInfo();
        }

        @JavascriptInterface
        public String startListeningWiFiChange(String param, String callbackName) {
            LogUtil.i("JsInterface", "startListeningWiFiChange, param= " + param + "，callName = " + callbackName);
            jsParam = param;
            jsCallName = callbackName;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    registerNetworkChangeReceiver();
                }
            });
            return getSystemWifiInfo();
        }

        @JavascriptInterface
        public String stopListeningWiFiChange(String param, String callbackName) {
            // Unregisters directly on the calling thread and returns the current Wi-Fi info.
            LogUtil.i("JsInterface", "stopListeningWiFiChange, param= " + param + "，callName = " + callbackName);
            jsParam = param;
            jsCallName = callbackName;
            unregisterNetworkChangeReceiver();
            return getSystemWifiInfo();
        }

        @JavascriptInterface
        public void saveImageToAlbumByBase64(String fileName, String base64Data) {
            // Logs the whole base64 string before saving it.
            LogUtil.i("JsInterface", "saveImageToAlbum fileName = " + fileName);
            LogUtil.i("JsInterface", "saveImageToAlbum base64Image = " + base64Data);
            saveImageToAlbum(fileName, base64Data);
        }

        @JavascriptInterface
        public String openSystemBrowser(String link) {
            LogUtil.e("JsInterface", "openSystemBrowser ： " + link);
            try {
                Uri uri = Uri.parse(link);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    //指定使用哪个浏览器打开
                    intent.setPackage("com.android.chrome");
                    if (isChromeInstalled(intent)) {
                        startActivity(intent);
                    } else {
                        showMsg("浏览器不存在");
                    }
                }
            } catch (Exception e) {
                showAlertDialog("打开系统浏览器错误" + e.getMessage());
            }

            return "success";
        }

        /**
         * 删除日程
         */
        @JavascriptInterface
        public String deleteCalendarEvent(String eventId, String callbackName) {
            // A blank id counts as deleted; an invalid number or a failing delete gives failed and
            // a dialog. The result goes to callbackName as a single-quoted string.
            LogUtil.e("JsInterface", String.format("deleteCalendarEvent| eventId: %s, callback: %s", eventId, callbackName));
            String result;
            try {
                if (CommonUtil.isNotNull(eventId)) {
                    CalendarReminderUtils.deleteCalendarEventById(MainActivity.this, Long.parseLong(eventId));
                }

                result = "success";
            } catch (Exception e) {
                result = "failed";
                showAlertDialog("删除日程失败，" + e.getMessage());
            }

            jsCallBack(2, callbackName, result);

            return result;
        }

        /**
         * 检查日程事件是否存在
         */
        @JavascriptInterface
        public String checkCalendarEvent(String eventId, String callbackName) {
            // 1 means the event exists and 0 otherwise, including after an error.
            LogUtil.e("JsInterface", String.format("checkCalendarEvent| eventId: %s, callback: %s", eventId, callbackName));
            String result = "0";
            try {
                if (CommonUtil.isNotNull(eventId)) {
                    if (CalendarReminderUtils.doesEventExist(MainActivity.this, Long.parseLong(eventId))) {
                        result = "1";
                    }
                }
            } catch (Exception e) {
                showAlertDialog("检查日程失败，" + e.getMessage());
            }
            jsCallBackEx(callbackName, result);

            return result;
        }

        /**
         * 添加日历事件到手机
         *
         * @param desc         备注
         * @param location     位置/地点
         * @param minutes      提前分钟提示
         */
        @JavascriptInterface
        public String addCalendarEvent(String title, String desc, String location, String startTime, String endTime, String minutes, String callbackName, CalendarListener calendarListener) {
            // Times are millisecond timestamps and minutes the reminder lead; a parse error gives
            // failed. When calendarListener is given, it later receives the event id through
            // onCalendarAddSuccess.
            LogUtil.e("JsInterface", String.format("addCalendarEvent| title: %s, desc: %s, location: %s, startTime: %s, endTime: %s, minutes: %s, callback: %s", title, desc, location, startTime, endTime, minutes, callbackName));
            String result;
            try {
                CalendarReminderUtils.addCalendarEvent(MainActivity.this, title, desc, location, Long.parseLong(startTime), Long.parseLong(endTime), Integer.parseInt(minutes), calendarListener);
                result = "success";
            } catch (Exception e) {
                result = "failed";
                showAlertDialog("添加日程失败，" + e.getMessage());
            }

            jsCallBack(2, callbackName, result);

            return result;
        }

        @JavascriptInterface
        public String addCalendarEvent(String title, String desc, String location, String startTime, String endTime, String minutes) {
            // No callback name and no listener, so the page only gets the return value.
            return addCalendarEvent(title, desc, location, startTime, endTime, minutes, null, null);
        }

        /// <summary>
        /// 添加业务日程,必须业务id+回调函数名称才可以成功回调
        /// </summary>
        /// <param name="title">标题（最好带上业务标签、业务编号 例如：外卖取货提醒）</param>
        /// <param name="desc">描述（订单信息或用户信息）</param>
        /// <param name="location">位置地址</param>
        /// <param name="startTime">开始时间戳 毫秒</param>
        /// <param name="endTime">结束时间戳 毫秒</param>
        /// <param name="minutes">提前多少分钟通知</param>
        /// <param name="callbackName">通知回调函数</param>
        /// <param name="businessId">外卖订单id (券码id/单据id等)</param>
        /// <param name="eventId">日程id，传入时先删除原有日程（用于修改场景），不传则不删除</param>
        @JavascriptInterface
        public String addCalendarEventEx(String title, String desc, String location, String startTime, String endTime, String minutes,
                                         String calenderCallbackName, String businessId, String eventId) {
            LogUtil.e("JsInterface",
                    String.format("addCalendarEvent| title: %s, desc: %s, location: %s, startTime: %s, endTime: %s, minutes: %s, callback: %s, businessId: %s, eventId: %s",
                            title, desc, location, startTime, endTime, minutes, calenderCallbackName, businessId, eventId));
            // 要修改日程的场景下先删除原有的日程
            try {
                // An invalid or missing old event id is logged and the new event is added anyway.
                if (CommonUtil.isNotNull(eventId)) {
                    CalendarReminderUtils.deleteCalendarEventById(MainActivity.this, Long.parseLong(eventId));
                }
            } catch (Exception e) {
                LogUtil.e("删除日程失败，eventId = " + eventId + "msg: " + e.getMessage());
            }

            // Stored on the activity before adding, so onCalendarAddSuccess can answer with
            // businessId and the new id; the null callback name suppresses the immediate success
            // or failed reply.
            MainActivity.this.businessId = businessId;
            MainActivity.this.calenderCallbackName = calenderCallbackName;

            return addCalendarEvent(title, desc, location, startTime, endTime, minutes, null, MainActivity.this);
        }

        /**
         * 记录业务id和回调函数名称后打开系统日程
         */
        @JavascriptInterface
        public String openSystemCalender(String title, String desc, String location, String startTime, String endTime,
                                         String calenderCallbackName, String businessId) {

            // Stores businessId and the callback name, then opens the calendar with no callback
            // name, so no immediate reply is sent.
            MainActivity.this.businessId = businessId;
            MainActivity.this.calenderCallbackName = calenderCallbackName;
            LogUtil.e("calenderCallbackName = " + calenderCallbackName + ", businessId = " + businessId);
            return openSystemCalender(title, desc, location, startTime, endTime, null);
        }

        /**
         * 打开手机系统日历，添加日程事件
         *
         * @param desc         备注
         * @param location     位置/地点
         */
        @JavascriptInterface
        public String openSystemCalender(String title, String desc, String location, String startTime, String endTime, String callbackName) {
            LogUtil.e("JsInterface", String.format("openSystemCalender| title: %s, desc: %s, location: %s, startTime: %s, endTime: %s, callback: %s", title, desc, location, startTime, endTime, callbackName));
            String result;
            try {
                // A non-numeric start or end time gives failed and a dialog instead of opening the
                // calendar.
                CalendarReminderUtils.openSystemCalender(MainActivity.this, title, desc, location, Long.parseLong(startTime), Long.parseLong(endTime));

                result = "success";
            } catch (Exception e) {
                result = "failed";
                showAlertDialog("打开日程失败，" + e.getMessage());
            }
            jsCallBack(2, callbackName, result);

            return result;
        }

        /**
         * 打开拨号框
         */
        @JavascriptInterface
        public String openDial(String phoneNum) {
            LogUtil.e("JsInterface", "openDial ： " + phoneNum);
            MainActivity.this.openDial(phoneNum);

            return "success";
        }

        /**
         * 打开邮件框
         */
        @JavascriptInterface
        public String openMail(String to, String subject, String content, String fileName) {
            LogUtil.e("JsInterface", "openMail ： " + to + ", subject:" + subject + ", content:" + content + ", title:" + fileName);
            MainActivity.this.openMail(to, subject, content, fileName);

            return "success";
        }

        /**
         * 保存全屏标志并重新应用界面设置
         */
        @JavascriptInterface
        public String setFullScreen(String flag) {
            // Saves the flag and calls onResume after 500 ms to apply it, which reruns the whole
            // of onResume, not only the full-screen step.
            LogUtil.e("JsInterface", "setFullScreen ： " + flag);
            preferencesUtils.commitString(Constant.KEY_FLAG_FULLSCREEN, flag);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onResume();
                }
            }, 500);

            return "success";
        }

        @JavascriptInterface
        public String openCashBox(String param) {
            // Returns Not supported without the bound service; otherwise the drawer opens 100 ms
            // later on the main thread, and success is returned before that happens.
            LogUtil.e("JsInterface", "openCashBox ： " + param);
            if (woyouService == null) {
                return "Not supported";
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openDrawer();
                }
            }, 100);

            return "success";
        }

        /**
         * 复制文本到系统剪贴板
         */
        @JavascriptInterface
        public String copyTextToSysClipboard(String text) {
            LogUtil.e("JsInterface", "copyToClipboard ： " + text);
            copyTextToClipboard(text);

            return "success";
        }

        /**
         * 通过app发送信息
         */
        @JavascriptInterface
        public String sendMsgByApp(String appName, String text) {
            // Hands the app name and text to OpenAppUtil and returns success without waiting for a
            // result.
            LogUtil.i("JsInterface", "openApp ： " + appName + ", msg = " + text);
            OpenAppUtil.sendMsgByApp(appName, text, MainActivity.this);
            return "success";
        }
}

    /**
     * Exposed to the page as sunmiPrint; printBill chooses a print path by the JSON's product
     * field.
     */
    public class JsObject {
        private static final String TAG = "jsonStr";

        private static final String PRINT_TYPE_CARD_SELL = "cardSell";
        private static final String PRINT_TYPE_CARD_TOPUP = "cardTopup";
        private static final String PRINT_PRODUCT = "product";

        /**
         * 开始打印
         *
         * @param jsonStr 打印json数据
         */
        @JavascriptInterface
        public void printBill(String jsonStr) {
            try {
                LogUtil.i(TAG, "传进来的数据：" + jsonStr);
                LogUtil.e(TAG, "传进来的数据长度：" + jsonStr.length());
                // Undoes the page's escaping: runs of four backslashes are kept aside as ++++,
                // every other backslash is removed, then each ++++ becomes two backslashes. For
                // example {\"a\":1} becomes {"a":1}.
                jsonStr = jsonStr.replace("\\\\\\\\", "++++");
                jsonStr = jsonStr.replace("\\", "");
                jsonStr = jsonStr.replace("++++", "\\\\");
                // Checked after unescaping, so text made only of backslashes also counts as empty.
                if (CommonUtil.isNull(jsonStr)) {
                    showMsg("打印数据为空");
                    return;
                }
                // A string wrapper left by the page is removed, one quote at each end.
                if (jsonStr.startsWith("\"")) {
                    jsonStr = jsonStr.substring(1);
                    LogUtil.i(TAG, "去除前面的双引号：" + jsonStr);
                }
                if (jsonStr.endsWith("\"")) {
                    jsonStr = jsonStr.substring(0, jsonStr.length() - 1);
                    LogUtil.e(TAG, "去除后面的双引号：" + jsonStr);
                }
                JSONObject jsonObject = new JSONObject(jsonStr);
                // club prints directly through woyouService, qt8 and mr parse their own bill
                // types, and a missing or other product is handled as a dqt bill.
                if (jsonObject.has(PRINT_PRODUCT)) {
                    String product = jsonObject.getString(PRINT_PRODUCT);
                    if (Constant.PRODUCT_CLUB.equals(product)) {
                        ClubPrintUtil.printBill(jsonStr, woyouService);
                        return;
                    } else if (Constant.PRODUCT_QT8.equals(product)) {
                        BillPrint8 billPrint = JSON.parseObject(jsonStr, BillPrint8.class);
                        printBillQt8(billPrint);
                        return;
                    } else if (Constant.PRODUCT_MR.equals(product)) {
                        BillPrint billPrint = JSON.parseObject(jsonStr, BillPrint.class);
                        // Stored on the activity for the barrier action, which prints after both
                        // returnBitMap threads arrive; exactly two threads start here, one per
                        // image, whether or not a url exists.
                        MainActivity.this.billPrint = billPrint;
                        LogUtil.e("bill==", JSON.toJSONString(MainActivity.this.billPrint));
                        //下载的图片设置为logo图片
                        if (CommonUtil.isNotNull(billPrint.getPrintLogo())) {
                            // 加载指定地址图片
                            returnBitMap(billPrint.getPrintLogo(), 1);
                        } else {
                            // An empty url still starts the thread, because the barrier needs both
                            // parties to arrive.
                            returnBitMap("", 1);
                        }
                        if (!CommonUtil.isEmpty(billPrint.getPrintImages())) {
                            returnBitMap(billPrint.getPrintImages().get(0), 2);
                        } else {
                            returnBitMap("", 2);
                        }
                        return;
                    }
                }
                // dqt bills go to printBillDqt along with the raw JSON, whose printType picks the
                // layout.
                BillPrint billPrint = JSON.parseObject(jsonStr, BillPrint.class);
                printBillDqt(billPrint, jsonObject);
            } catch (JSONException e) {
                showMsg("数据转换异常");
                e.printStackTrace();
            } catch (Exception e) {
                showMsg("打印机未连接或不支持");
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void update(String msg) {
            // Opens the update dialog with the message as its version argument and an empty url.
            showUpDialog(msg, "");
        }
    }

    @Override
    public void onCalendarAddFailed() {

    }

    /*
     *    动态广播，监听wifi变化
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        /**
         * Registered only while the page listens for Wi-Fi changes; runs on the main thread.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                LogUtil.e(TAG, "NetworkChangeReceiver: received:" + intent.getAction());
            }
            if (intent == null || intent.getAction() == null) {
                LogUtil.e(TAG, "NetworkChangeReceiver: 异常");
                return;
            }
            try {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    LogUtil.i(TAG, "NetworkChangeReceiver: 网络发生变化");
                    // On a regained connection AgentWeb reloads the page; Wi-Fi reports the
                    // current Wi-Fi JSON, mobile data reports ReachableViaWWAN, and no connection
                    // reports NotReachable, all to jsCallName.
                    if (DeviceUtils.isNetworkConnected(getApplication())) {
                        LogUtil.i(TAG, "NetworkChangeReceiver: 网络连接成功");
                        if (mAgentWeb != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mAgentWeb.getWebCreator().getWebView().reload();
                                }
                            });
                        }

                        if (DeviceUtils.isWiFiNetWork(getApplicationContext())) {
                            jsWifiCallBack(1);
                        } else {
                            jsNoWifi("ReachableViaWWAN");
                        }

                    } else {
                        jsNoWifi("NotReachable");
                        LogUtil.e(TAG, "NetworkChangeReceiver: 网络连接失败");
                    }
                }
            } catch (Exception e) {
                showMsg("网络切换报错");
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the fixes requested by startLocation and only logs what it learns.
     */
    private class MyLocationListener implements LocationListener {

        /**
         * 位置信息发生改变时调用
         *
         * @param location 经度、纬度
         */
        @Override
        public void onLocationChanged(Location location) {
            LogUtil.e(TAG, "onLocationChanged ************************");
            List<Address> addList = new ArrayList();
            Geocoder ge = new Geocoder(context);

            try {
                //通过经纬度反解位置信息
                addList = ge.getFromLocation(location.getLatitude(), location.getLongitude(), 5);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // getFromLocation returns null when nothing matches or there is no geocoder service.
            if (addList != null) {
                for (Address ads : addList) {
                    LogUtil.e(TAG, "onLocationChanged：" + JSON.toJSONString(ads));
                }
            }
        }

        /**
         * provicder的在可用、暂时不可用和无服务三个状态直接切换时触发此函数
         *
         * @param provider 提供者
         * @param status   状态
         * @param extras   状态参数
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtil.e(TAG, "onStatusChanged");
        }

        /**
         * provider被enable时触发此函数，比如gps被打开
         *
         * @param provider 提供者
         */
        @Override
        public void onProviderEnabled(String provider) {
            LogUtil.e(TAG, "onProviderEnabled");
        }

        /**
         * provider被disable时触发此函数，比如gps被关闭
         */
        @Override
        public void onProviderDisabled(String provider) {
            LogUtil.e(TAG, "onProviderDisabled");
        }
    }
}
