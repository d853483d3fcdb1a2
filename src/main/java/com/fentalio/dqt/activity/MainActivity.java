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

public class MainActivity extends AppCompatActivity implements LJWebView.OpenFileChooserCallBack, LJWebView.PageListener,
        DialogSignature.DialogSignatureInterface, UMSPayInterface,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, CalendarListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    protected AgentWeb mAgentWeb;

    private static final int REQUEST_PERMISSION_SAVE_PIC = 1001;
    private static final int REQUEST_PERMISSION_READ_MEDIA = 1002;

    public static final String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    private static final String DEFAULT_WEB_VIEW = "DefaultWebView";
    private static final String WEB_VERSION = "web_version";
    private static final String X5_WEB_VIEW = "x5";
    private static final String AGENT_WEB_VIEW = "agentWeb";
    public static final String PRINT_TYPE = "printType";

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
    private static final String DEFAULT_PRINT = "DefaultPrint";
    public ScheduledExecutorService baseExecService;
    public static final String WIFI_SSID_NONE = "<unknown ssid>";

    volatile PreferencesUtils preferencesUtils = PreferencesUtils.getInstance();

    private Handler handler;
 /*  全面屏 */
    protected FullScreenLinearLayout mAgentWebContainer;
    LJWebView showWV;    /*腾讯X5内核WebView*/

    RelativeLayout rlNetError;
    RelativeLayout rlWelcome;

    Button btnRefresh;
    Button btnTestBokao2o;
    TextView tvVersion;//底部版本号
    TextView tvUrl;
    ImageView ivBokaLogo;
    /*底部*/
    TextView tvPingMs;

    private volatile Queue<String> mediaQueue;
    private volatile MediaPlayer mPlayer = null;
    private volatile boolean isPlaying = false;

    private PowerManager.WakeLock mWakeLock;
    private String url;
    private String model;

    ActivityManager activityManager;
    ActivityManager.MemoryInfo info;

    public String businessId;
    public String calenderCallbackName;

    public String jsCallName;
    public String jsParam;
    public Map<String, String> permissionMap = new HashMap<>();

    public long currentTime;
    StringBuilder logBuilder;
    List<String> commandResultList;
    CommandAdapter commandAdapter;
    RecyclerView recyclerView;

    private Runnable webViewTimeoutRunnable;

    private static final String VERSION_KEY = "version_key";
    private NetworkChangeReceiver networkChangeReceiver;
    private MyLocationListener myLocationListener;
    private LocationManager locationManager;
    private String bestProvider;
    protected static IPrinterOperation sxOperation;
    private PrinterInstance sxPrinter = null;
    private static final int PRINTER_COMMAND_ERROR = 8;
    private static final int CONN_PRINTER = 18;
    private static final int CONN_STATE_DISCONN = 7;
    private final String MODEL_SUNMI_T2 = "T2";
    private final String MODEL_SUNMI_D2 = "D2";
    private boolean isT2 = false;
    private boolean isWebViewLoadError = false;
    private Context context;
    private Thread pingThread;
    private volatile Process process;

    private BillPrint billPrint;
    private BroadcastReceiver mGpBroadcastReceiver;
    private PendingIntent mPermissionIntent;
    private ValueCallback<Uri> mUploadMsg4;
    private ValueCallback<Uri[]> mUploadMsg5;
    private android.webkit.ValueCallback<Uri> mUploadMsgWebkit4;
    private android.webkit.ValueCallback<Uri[]> mUploadMsgWebkit5;
    private ResultReceiver sunmiPayReceiver;
    private ThreadPool threadPool;
    private UsbManager usbManager;
    private POSPrinter xprinter;

    HashMap<String, String> cameraMap = new HashMap<>(16);

    private boolean isGpPrinterConnected = false;
    private int printerId = 0;
    private int printcount = 0;
    private boolean continuityprint = false;
    private int gpPrinterConnectCnt = 0;
    private byte[] esc = new byte[]{16, 4, 2};
    private byte[] cpcl = new byte[]{27, 104};
    private byte[] tsc = new byte[]{27, 33, 63};
    private boolean isHprtConnected = false;
    private final String ACTION_USB_PERMISSION_HPRT = "com.PRINTSDKSample";
    private boolean isSXPrinterConnected = false;
    private boolean isSunMiNt210 = false;
    private boolean isXprinter = false;

    int originalWidth = 0;
    int originalHeight = 0;
    int originalLeft = 0;
    int originalTop = 0;
    int originalRight = 0;
    int originalBottom = 0;
    ViewGroup.LayoutParams originalParams = null;
    boolean vScrollEnabled = false;
    boolean hScrollEnabled = false;
    boolean isWebViewCapturing = false;

    /**
     * This returns false for every request, so it only logs and never intercepts.
     */
    protected PermissionInterceptor mPermissionInterceptor = new PermissionInterceptor() {
        @Override
        public boolean intercept(String url, String[] permissions, String action) {
            Log.i(TAG, "mUrl:" + url + "  permission:" + JSON.toJSONString(permissions) + " action:" + action);
            return false;
        }
    };

    private IWoyouService woyouService;

    /**
     * woyouService becomes null after a disconnect, so every user has to cope with a null service.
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

    public final int REQUEST_LIST_CODE = 1009;
    public final int REQUEST_CAMERA_CODE = 1010;
    /**
     * Arrays.asList returns a fixed-size list, so adding or removing entries throws.
     */
    private List<String> showNetErrorProducts = Arrays.asList(new String[]{"dqt", "qt8"});

    /* 两方都到达后打印美容小票 */
    CyclicBarrier cyclicBarrier = new CyclicBarrier(2, new Runnable() {
        @Override
        public void run() {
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

    private int print_size = 6;
    private int error_level = 3;
    private int fontSizeTitle = 30;
    private int fontSizeNormal = 26;
    private int fontSizeNormal2 = 24;

    /* 7: 断开佳博打印机, 8: 打印指令错误, 9: 按IP和端口连接, 18: 无法连接打印机 */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONN_STATE_DISCONN:
                    // The port is closed only if a manager exists for printerId and reports no
                    // connection. The connected flag is cleared either way.
                    if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] != null
                            && !DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getConnState()) {
                        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].closePort(printerId);
                        Utils.toast(MainActivity.this, getString(R.string.str_disconnect_success));
                    }
                    isGpPrinterConnected = false;
                    break;
                case PRINTER_COMMAND_ERROR:
                    Utils.toast(MainActivity.this, getString(R.string.str_choice_printer_command));
                    break;
                case 9: {
                    // "Port" must hold a decimal integer. A missing or non-numeric value makes
                    // Integer.parseInt throw inside handleMessage.
                    String ip = msg.getData().getString("Ip");
                    String port = msg.getData().getString("Port");
                    new DeviceConnFactoryManager.Build()
                            .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.WIFI).setIp(ip)
                            .setId(printerId).setPort(Integer.parseInt(port)).build();
                    threadPool = ThreadPool.getInstantiation();
                    // openPort runs on the pool rather than on the handler's thread, so the
                    // connection attempt does not block that thread.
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
                    // Any unlisted what value builds a WIFI connection with fixed settings and
                    // port 9100, then opens it on the pool.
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

    private Handler sxPrinterHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    isSXPrinterConnected = true;
                    sxPrinter = sxOperation.getPrinter();
                    showMsg(getString(R.string.str_conn_successful));
                    break;
                case 102:
                    isSXPrinterConnected = false;
                    showMsg(getString(R.string.str_conn_fail));
                    break;
                case 103:
                    isSXPrinterConnected = false;
                    showMsg(getString(R.string.conn_closed));
                    break;
                case 104:
                    isSXPrinterConnected = false;
                    showMsg(getString(R.string.conn_no));
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback. Code
            // 101 is the only status that sets isSXPrinterConnected.
            return false;
        }
    });

    private IConnectListener xprinterConnectListener = new IConnectListener() {
        @Override
        public void onStatus(int code, String connectInfo, String msg) {
            LogUtil.e("IConnectListener: "
                    + String.format("code=%s, connectInfo=%s, msg=%s", code, connectInfo, msg));
            // The flag is cleared before the switch, so only code 1 leaves it true. Every other
            // status, including unknown codes, counts as disconnected.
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
    private IDeviceConnection xprinterConnect = null;

    private Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            LogCollector.uploadLog();
        }
    };

    private Runnable memoryTask = new Runnable() {
        @Override
        public void run() {
            showMemoryInfo();
        }
    };

    private boolean bDownloading = false;
    private int colorRed = Color.parseColor("#ff0000");
    private int colorYellow = Color.parseColor("#f7f231");
    private int colorGreen = Color.parseColor("#47e816");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initData();
        // The wake lock is only created here. If the power service is unavailable, mWakeLock stays
        // null.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "bokaweb:WakeLock");
        }

        handler = new Handler();
        checkPermission();

        /* 支持硬件加速 */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_h5);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        tvPingMs = findViewById(R.id.tvPingMs);
        showWV = findViewById(R.id.showWV);
        ivBokaLogo = findViewById(R.id.iv_boka_logo);
        // INVISIBLE keeps the logo's space in the layout, so hiding it does not shift the
        // surrounding views.
        if (BuildConfig.SHOW_BOKA_LOGO) {
            ivBokaLogo.setVisibility(View.VISIBLE);
        } else {
            ivBokaLogo.setVisibility(View.INVISIBLE);
        }
        rlWelcome = findViewById(R.id.rl_welcome);
        rlNetError = findViewById(R.id.rl_net_error);
        // The error flag is cleared and a fresh timeout is started before reloading, so the new
        // attempt gets its own timeout window. mAgentWeb is non-null only when the agentWeb kernel
        // was chosen, so it takes priority over showWV.
        rlNetError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        if ("com.fentalio.qt8x5".equals(getPackageName()) && CommonUtil.isNull(defaultWebKernel)) {
            defaultWebKernel = X5_WEB_VIEW;
        } else if (isSunmi && CommonUtil.isNull(defaultWebKernel)) {
            defaultWebKernel = AGENT_WEB_VIEW;
        }
        LogUtil.e("defaultWebKernel 2 = " + defaultWebKernel);
        if (AGENT_WEB_VIEW.equals(defaultWebKernel)) {
            // The LJWebView is hidden with GONE because the agentWeb path builds its own view.
            showWV.setVisibility(View.GONE);
            initAgentWebView(savedInstanceState);
        } else {
            initLJWebView(savedInstanceState);
        }
        // This must be assigned before startWebViewLoadingTimeout is called, so the scheduled
        // runnable exists. When it fires it swaps the welcome screen for the network error screen.
        webViewTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, "加载超时，请重试", Toast.LENGTH_SHORT).show();
                rlWelcome.setVisibility(View.GONE);
                rlNetError.setVisibility(View.VISIBLE);
            }
        };
        startWebViewLoadingTimeout();
        tvUrl = findViewById(R.id.tvUrl);
        tvVersion = findViewById(R.id.tvVersion);
        // tvVersion is checked because the layout may not contain this view.
        if (null != tvVersion) {
            tvVersion.setText("版本号:" + DeviceUtils.getVersionName(this) + "  " + CommonUtil.getSystemInfo());
        }
        btnRefresh = findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This loads url again instead of reloading the current page, which returns the
                // view to the start address.
                if (mAgentWeb != null) {
                    mAgentWeb.getWebCreator().getWebView().loadUrl(url);
                } else {
                    if (null != showWV) {
                        showWV.loadUrl(url);
                    }
                }
            }
        });

        // This test differs from isSunmi above. A model containing only "D2" defaults to agentWeb
        // but does not set isT2, while "D2s_PLUS" matches both.
        if (model.contains("T2") || model.contains("D2s_PLUS")) {
            isT2 = true;
            startWoyouService();
        }

        // A "D3_PRO" product binds the service without setting isT2. The beauty receipt barrier
        // therefore never picks the woyouService path for it.
        if ("D3_PRO".equals(productName)) {
            startWoyouService();
        }

        // A failure to register the result receiver is printed and ignored, so startup continues.
        if (App.isSunmiPay) {
            try {
                registerResultReceiver();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        initCameraMap();
        usbManager = (UsbManager) getSystemService(USB_SERVICE);
        startUploadService();

        // On API levels above 33 the Gp printer receiver is never registered. Below that, it is
        // skipped only on an isT2 device with no stored DEFAULT_PRINT. A T2 with a stored default
        // printer still registers it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            String defaultPrint = PreferencesUtils.getInstance().getString(DEFAULT_PRINT);
            if (!isT2 || (CommonUtil.isNotNull(defaultPrint))) {
                registerGpPrinterReceiver();
            }
        }
        initCommandView();
    }
}
