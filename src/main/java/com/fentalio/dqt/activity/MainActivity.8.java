package com.fentalio.dqt.activity;
import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.fentalio.bean.AppData;
import com.fentalio.bean.BillPrint;
import com.fentalio.club.ClubPrintUtil;
import com.fentalio.dialog.DialogSignature;
import com.fentalio.dqt.R;
import com.fentalio.dqt.adapter.CommandAdapter;
import com.fentalio.dqt.callback.CalendarListener;
import com.fentalio.pos.UMSAppPayUtil;
import com.fentalio.pos.UMSPayInterface;
import com.fentalio.pos.UMSPayUtil;
import com.fentalio.pos.bean.Bill;
import com.fentalio.qt8.BillPrint8;
import com.fentalio.sunmi.Config;
import com.fentalio.sunmi.Request;
import com.fentalio.utils.CommonUtil;
import com.fentalio.utils.LogUtil;
import com.fentalio.utils.PreferencesUtils;
import com.fentalio.widget.LJWebView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class MainActivity extends AppCompatActivity implements LJWebView.OpenFileChooserCallBack, LJWebView.PageListener, DialogSignature.DialogSignatureInterface, UMSPayInterface, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, CalendarListener {

    private int colorRed;
    private int colorYellow;
    private int colorGreen;

    private Thread pingThread;
    /**
     * Volatile because the ping thread writes it while stopPing and UI runnables read and clear it
     * from other threads.
     */
    private volatile Process process;
    volatile PreferencesUtils preferencesUtils;

    private Handler handler;
    private IWoyouService woyouService;
    TextView tvPingMs;
    private BillPrint billPrint;
    public String businessId;
    public Map<String, String> permissionMap;

    List<String> commandResultList;
    CommandAdapter commandAdapter;

    /**
     * Blocks the caller until ping exits; -c and -w bound how long that takes. Returns false on an
     * invalid host or any exception.
     */
    public boolean ping3(String netAddress, int pingTimes, int timeOut) {
        Runtime runtime = Runtime.getRuntime();
        // -c 发送ping包的个数
        // -w 设置超时时间
        String cmd = "ping -c " + pingTimes + " -w " + timeOut + " " + netAddress;
        try {
            LogUtil.e("exec cmd: " + cmd);
            String host = netAddress.trim();
            // An empty host, or one starting with "-", is rejected so ping cannot read it as an
            // option.
            if (host.isEmpty() || host.startsWith("-")) {
                LogUtil.e("invalid ping address: " + netAddress);
                return false;
            }
            // The host is passed as a separate argument with no shell, so spaces or shell
            // characters in it are not interpreted.
            Process p = runtime.exec(new String[]{"ping", "-c", String.valueOf(pingTimes), "-w", String.valueOf(timeOut), host});
            int status = p.waitFor();
            LogUtil.e("exec status : " + status);
            InputStreamReader inputStreamReader = new InputStreamReader(p.getInputStream());
            LineNumberReader read = new LineNumberReader(inputStreamReader);
            // Lines are joined without separators; only the substring search uses the result.
            String readLine = "";
            String res = "";
            while ((readLine = read.readLine()) != null) {
                LogUtil.e("*******" + readLine);
                commandResultList.add(readLine);
                commandAdapter.notifyDataSetChanged();
                res = res + readLine;
            }
            LogUtil.e(res);
            // Only the absence of "100% packet loss" in the output counts as reachable. The exit
            // status is only logged, so partial loss such as "50% packet loss" still returns true.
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
        // Only one ping thread may exist. A repeat call only re-shows the view until stopPing
        // clears the field.
        if (pingThread != null) {
            LogUtil.e("pingThread is alive : " + pingThread.isAlive());
            return;
        }
        if (null == pingThread) {
            // A null or empty address falls back to the default host.
            ping(CommonUtil.isNull(address) ? "api-pad.example" : address);
        }
    }

    public void stopPing() {
        LogUtil.e("stopPing ############");
        // The field is copied and cleared before interrupting so a later startPing can create a
        // new thread. An interrupt does not unblock the stream read in the ping thread; destroying
        // the process closes its output and ends that read loop.
        Thread thread = pingThread;
        if (thread != null) {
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
        if (null == pingThread) {
            pingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each run starts with no process, so a UI update queued before exec hides the
                    // view.
                    process = null;
                    try {
                        String command = "ping " + address;
                        LogUtil.e("exec cmd: " + command);
                        String host = address.trim();
                        // The same rule as ping3 applies: an empty host or a leading "-" is
                        // rejected before anything is executed.
                        if (host.isEmpty() || host.startsWith("-")) {
                            LogUtil.e("ping error : invalid address " + address);
                            return;
                        }
                        // Without -c this ping runs until the process is destroyed, streaming one
                        // line per reply.
                        process = Runtime.getRuntime().exec(new String[]{"ping", host});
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
        pingThread.start();
    }


    private void showPingMsRealTime(final String result) {
        LogUtil.d("showPingMsRealTime: " + result);
        // Lines without "time=", such as the header and the summary, are skipped. The index is
        // greater than 0 on any reply line.
        int timeIndex = result.indexOf("time=");
        if (timeIndex <= 0) {
            return;
        }
        // For example, "... ttl=54 time=23.4 ms" yields "23.4 ms", which parses to 23.4 and is
        // shown in green.
        final String pingMs = result.substring(timeIndex).replace("time=", "");
        LogUtil.d("ping 返回值：" + pingMs);
        if (CommonUtil.isNotNull(pingMs)) {
            final float pingValue = Float.valueOf(pingMs.replace("ms", "").trim());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null process means stopPing has run, so the view is hidden instead of
                    // showing a stale value.
                    if (process == null) {
                        tvPingMs.setVisibility(View.GONE);
                        return;
                    }
                    // Above 500 is red and above 100 is yellow. Exactly 100 stays green and
                    // exactly 500 is yellow.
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
        intent.setAction(Intent.ACTION_DIAL);
        // 设置要呼叫的电话号码，此处电话号码使用特殊格式：tel:+手机号码
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        startActivity(intent);
    }


    public void openMail(String email, String subject, String content, String extraText1) {
        String[] emailAddress = {email};
        Intent in = new Intent(Intent.ACTION_SENDTO);
        // SENDTO with a mailto URI limits the chooser to email apps.
        in.setData(Uri.parse("mailto:" + email));
        in.putExtra(Intent.EXTRA_EMAIL, emailAddress);//收件人地址存为数组
        in.putExtra(Intent.EXTRA_SUBJECT, subject);//标题
        in.putExtra(Intent.EXTRA_TEXT, content);//内容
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
        // With IMMERSIVE_STICKY the bars reappear briefly on a swipe and then hide again.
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
            cm.setPrimaryClip(mClipData);
        }
    }

    private void initPermissionMap() {
        permissionMap.put(Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.permission_location));
        permissionMap.put(Manifest.permission.CAMERA, getString(R.string.permission_camera));
        permissionMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.permission_photos));
        // Both storage permissions map to the same label, since either may be requested depending
        // on the Android version.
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
        // 1001 saves an image and returns on its own. A grant for any code other than 1002 does
        // nothing.
        if (requestCode == 1001) {
            //保存图片权限的回调
            if (isPermissionGranted(grantResults)) {
                captureLongWebView();
            } else {
                Toast.makeText(this, "权限被拒绝，无法保存图片", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (isPermissionGranted(grantResults)) {
            //用户允许权限回调
            if (requestCode == 1002) {
                showPictureSelector();
            }
        } else {
            // When no rationale should be shown, the user chose not to be asked again, so only the
            // settings page can grant it.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, getReadPhotoPermission())) {
                //用户拒绝权限回调
                showMsg(getString(R.string.permission_denied));
                // The WebView file callback is cleared on every denial path so the page is not
                // left waiting for a file.
                clearWebViewFileCallback();
            } else {
                //用户拒绝并且不再提示权限回调
                showPermissionDeniedExplanation(permissions[0]);
            }
        }
    }

    private static boolean isPermissionGranted(int[] grantResults) {
        // Only the first result is checked. An empty array, as when the request is cancelled,
        // counts as denied.
        return grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    private void showPermissionDeniedExplanation(String permission) {
        String permissionName = permissionMap.get(permission);
        // Permissions not in the map use the generic name.
        if (CommonUtil.isNull(permissionName)) {
            permissionName = getString(R.string.permission_default_name);
        }
        String message = getString(R.string.permission_denied_tip_a) + permissionName + getString(R.string.permission_denied_tip_b);
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(R.string.btn_setting, (dialog1, which) -> {
                    //跳转到系统的设置界面
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package URI opens this app's own details page in settings.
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
        // Always false, whatever os holds.
        return false;
    }


    /**
     * Methods here are called from page script on a WebView thread, not the UI thread.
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
            LogUtil.e(TAG, "setLoginInfo : custId = " + custId + ", compId = " + compId);
            // The static fields are set first, so they keep the new values even if persisting
            // throws.
            AppData.custId = custId;
            AppData.compId = compId;
            try {
                preferencesUtils.commitString("custId", custId);
                preferencesUtils.commitString("compId", compId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String startPing(String address) {
            LogUtil.e(TAG, "startPing address = " + address);
            MainActivity.this.startPing(address);
            // The address is returned unchanged.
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
            LogUtil.e(TAG, "saveAppData : key = " + key + ", value = " + value);
            try {
                preferencesUtils.commitString(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The key is returned whether or not the save succeeded.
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
            LogUtil.e(TAG, "getAppData : key = " + key);
            String value = "";
            try {
                value = preferencesUtils.getString(key);
                // A missing value is stored back as an empty string under the key.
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
            LogUtil.e(TAG, "设置默认打印机:" + defaultPrint);
            PreferencesUtils.getInstance().commitString("DefaultPrint", defaultPrint);
            //切换打印机前，释放打印机资源，重新初始化打印
            handler.post(new Runnable() {
                @Override
                public void run() {
                    closePrinter();
                }
            });
            if ("hprt".equals(defaultPrint) || "gp".equals(defaultPrint) || "sunmi_nt210".equals(defaultPrint) ||
                    "xprinter".equals(defaultPrint)) {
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
            String defaultPrint = PreferencesUtils.getInstance().getString("DefaultPrint");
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
            LogUtil.e(TAG, "设置默认浏览器内核:" + browserKernel);
            PreferencesUtils.getInstance().commitString("DefaultWebView", browserKernel);
            showMsg("内核已更换，请重新打开应用");
            // The 1500 ms delay lets the message show before the activity finishes. The new kernel
            // is only read on the next launch.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1500);
        }

        @JavascriptInterface
        public String getBrowserKernel() {
            // "x5" is returned when no kernel has been saved.
            String defaultKernel = PreferencesUtils.getInstance().getString("DefaultWebView", "x5");
            LogUtil.e(TAG, "获取当前浏览内核 : " + defaultKernel);
            return defaultKernel;
        }

        @JavascriptInterface
        public void setWebVersion(String web_version) {
            LogUtil.e(TAG, "设置网页版本:" + web_version);
            PreferencesUtils.getInstance().commitString("web_version", web_version);
        }

        @JavascriptInterface
        public void qrScan(String callback) {
            LogUtil.e(TAG, callback);
            // Request code 8001 identifies the scan result when it returns. The callback argument
            // is only logged.
            ScanUtil.startScan(MainActivity.this, 8001,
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
            if (CommonUtil.isNull(argString)) {
                showMsg("续费参数不能为空");
                return;
            }
            try {
                Bill bill = JSON.parseObject(argString, Bill.class);
                UMSAppPayUtil.getInstance().payForSoftwareRenew(MainActivity.this, bill);
            } catch (Exception e) {
                // Parse errors are shown in an alert rather than a short message.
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
            // A missing amt is sent as "0" and a missing extOrderNo as null. A null parse result
            // ends the call with no message.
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
            // The argument is only logged; both identifiers are passed as empty strings.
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
            try {
                // A missing or non-numeric amount leaves 0. For example, "1500" becomes 1500.
                amount = Long.parseLong(amt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For transType "09" the order number goes only into oriOrderId. Every other type uses
            // it for both orderId and businessId.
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

    }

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
                // The four-backslash sequence is parked as "++++", every remaining backslash is
                // stripped, then the placeholder becomes two backslashes. For example, \"a\" turns
                // into "a", and four backslashes turn into one escaped JSON backslash. Any literal
                // "++++" already in the data also ends up as two backslashes.
                jsonStr = jsonStr.replace("\\\\\\\\", "++++");
                jsonStr = jsonStr.replace("\\", "");
                jsonStr = jsonStr.replace("++++", "\\\\");
                if (CommonUtil.isNull(jsonStr)) {
                    showMsg("打印数据为空");
                    return;
                }
                // At most one quote is removed from each end, which unwraps data passed as a
                // quoted JSON string.
                if (jsonStr.startsWith("\"")) {
                    jsonStr = jsonStr.substring(1);
                    LogUtil.i(TAG, "去除前面的双引号：" + jsonStr);
                }
                if (jsonStr.endsWith("\"")) {
                    jsonStr = jsonStr.substring(0, jsonStr.length() - 1);
                    LogUtil.e(TAG, "去除后面的双引号：" + jsonStr);
                }
                JSONObject jsonObject = new JSONObject(jsonStr);
                // "club", "qt8" and "mr" are each handled and returned early. A missing or other
                // product falls through to printBillDqt.
                if (jsonObject.has(PRINT_PRODUCT)) {
                    String product = jsonObject.getString(PRINT_PRODUCT);
                    if ("club".equals(product)) {
                        ClubPrintUtil.printBill(jsonStr, woyouService);
                        return;
                    } else if ("qt8".equals(product)) {
                        BillPrint8 billPrint = com.alibaba.fastjson.JSON.parseObject(jsonStr, BillPrint8.class);
                        printBillQt8(billPrint);
                        return;
                    } else if ("mr".equals(product)) {
                        BillPrint billPrint = com.alibaba.fastjson.JSON.parseObject(jsonStr, BillPrint.class);
                        // The bill is kept in the activity field; this branch does not print
                        // directly and only requests the two bitmaps.
                        MainActivity.this.billPrint = billPrint;
                        LogUtil.e("bill==", JSON.toJSONString(MainActivity.this.billPrint));
                        //下载的图片设置为logo图片
                        if (CommonUtil.isNotNull(billPrint.getPrintLogo())) {
                            // 加载指定地址图片
                            returnBitMap(billPrint.getPrintLogo(), 1);
                        } else {
                            // An empty address is still passed so both slots (1 logo, 2 first
                            // image) are always requested.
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
                BillPrint billPrint = com.alibaba.fastjson.JSON.parseObject(jsonStr, BillPrint.class);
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
            showUpDialog(msg, "");
        }
    }


    @Override
    public void onCalendarAddFailed() {

    }


}
