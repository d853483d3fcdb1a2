package com.fentalio.dqt.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.fentalio.dialog.DialogSignature;
import com.fentalio.dqt.BuildConfig;
import com.fentalio.dqt.R;
import com.fentalio.dqt.callback.CalendarListener;
import com.fentalio.gprinter.DeviceConnFactoryManager;
import com.fentalio.gprinter.ThreadPool;
import com.fentalio.image.GlideEngine;
import com.fentalio.pos.UMSData;
import com.fentalio.pos.UMSPayInterface;
import com.fentalio.pos.UMSPayUtil;
import com.fentalio.pos.UMSTransData;
import com.fentalio.sunmi.ResultReceiver;
import com.fentalio.utils.CommonUtil;
import com.fentalio.utils.LogUtil;
import com.fentalio.utils.PreferencesUtils;
import com.fentalio.widget.LJWebView;
import com.hjq.toast.ToastUtils;
import com.huawei.hms.ml.scan.HmsScan;
import com.just.agentweb.AgentWeb;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import woyou.aidlservice.jiuiv5.ICallback;

public class MainActivity extends AppCompatActivity implements
        LJWebView.OpenFileChooserCallBack, LJWebView.PageListener, DialogSignature.DialogSignatureInterface,
        UMSPayInterface, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, CalendarListener {

    private static final String TAG;
    protected AgentWeb mAgentWeb;

    RelativeLayout rlWelcome;
    RelativeLayout rlNetError;
    TextView tvVersion;

    public long currentTime;

    private Handler handler;

    /*商米pay*/
    private ResultReceiver sunmiPayReceiver;

    /*提示框*/
    public void showMsg(String msg) {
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
                clickBackExit();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*权限检查*/
    private void checkPermission() {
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
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    /*webView文件选择*/
    private ValueCallback<Uri> mUploadMsg4;
    private ValueCallback<Uri[]> mUploadMsg5;
    private android.webkit.ValueCallback<Uri> mUploadMsgWebkit4;
    private android.webkit.ValueCallback<Uri[]> mUploadMsgWebkit5;

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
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

    private void showImageSelector() {
        LogUtil.e("showImageSelector--------------");
        String readPhotoPermission = getReadPhotoPermission();
        if(checkMyPermission(readPhotoPermission)) {
            LogUtil.e("showImageSelector 有权限 --------------");
            showPictureSelector();
        } else {
            if(android.os.Build.VERSION.SDK_INT >= 33) {
                ActivityCompat.requestPermissions(this,new String[]{"android.permission.READ_MEDIA_IMAGES","android.permission.READ_MEDIA_VIDEO"},1002);
            }else{
                ActivityCompat.requestPermissions(this,new String[]{readPhotoPermission},1002);
            }
        }
    }

    private void showPictureSelector() {
        // 跳转到图片/视频选择器
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofAll())
                .setImageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        LogUtil.e("showImageSelector onResult : "+ JSON.toJSONString(result));
                        if(mUploadMsg4 == null && mUploadMsg5 == null && mUploadMsgWebkit4 == null && mUploadMsgWebkit5 == null) {
                            Toast.makeText(MainActivity.this, getString(R.string.upload_not_support), Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            if(CommonUtil.isEmpty(result)) {
                                showMsg("请先选择图片或视频");
                                clearWebViewFileCallback();
                                return;
                            }
                            List<Uri> uris = new ArrayList<>();
                            for(LocalMedia media : result) {
                                String availablePath = media.getAvailablePath();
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
                        mUploadMsg4 = null;
                        mUploadMsgWebkit4 = null;
                        mUploadMsg5 = null;
                        mUploadMsgWebkit5 = null;
                    }

                    @Override
                    public void onCancel() {
                        clearWebViewFileCallback();
                    }
                });
    }

    private String getReadPhotoPermission(){
        String readPhotoPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if(android.os.Build.VERSION.SDK_INT >= 33) {
            readPhotoPermission = Manifest.permission.READ_MEDIA_IMAGES;
        }
        return readPhotoPermission;
    }


    private void registerResultReceiver() {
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


    private String model;

    private ThreadPool threadPool;

    private int gpPrinterConnectCnt;
    private boolean isGpPrinterConnected = false;
    private boolean isHprtConnected = false;
    private boolean isXprinter = false;
    volatile PreferencesUtils preferencesUtils;
    private BroadcastReceiver mGpBroadcastReceiver;
    private ServiceConnection connService;

    /*T2设备*/
    ICallback callback;

    private void closePrinter() {
        try {
            // pos通联打印机关闭
            gpPrinterConnectCnt = 0;
            isGpPrinterConnected = false;
            isHprtConnected = false;
            isXprinter = false;
            if (mGpBroadcastReceiver != null) {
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

    HashMap<String, String> cameraMap;

    private void initCameraMap(){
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
        if(data != null) {
            switch (requestCode) {
                case 1000:
                    String consumeResult = data.getStringExtra("result");
                    String tag = TAG;
                    LogUtil.e(tag, consumeResult);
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
                    LogUtil.i(tag, "消费结果:" + transData.getResCode() + " - " + JSON.toJSONString(transData));
                    if (!"00".equals(transData.getResCode()) || !"消费".equals(transData.getTransChnName())) {
                        if(!CommonUtil.isNull(transData.getResCode()) && !CommonUtil.isNull(transData.getResDesc())) {
                            bankConsumeFailed(JSON.toJSONString(transData));
                        }else{
                            bankConsumeFailed(JSON.toJSONString(transData));
                        }
                    } else {
                        transData.getRefNo();
                        transData.getTraceNo();
                        bankConsumeSuccess(JSON.toJSONString(transData));
                    }
                    break;
                case 1010:

                    String path = data.getStringExtra("result");
                    LogUtil.i("拍照返回的照片：" + JSON.toJSONString(path));
                    if (mUploadMsg4 == null && mUploadMsg5 == null && mUploadMsgWebkit4 == null && mUploadMsgWebkit5 == null) {
                        Toast.makeText(MainActivity.this, "您手机的安卓版本不支持图片上传", Toast.LENGTH_LONG).show();
                        return;
                    }

                    try {
                        Uri fromFile = Uri.fromFile(new File(path));
                        LogUtil.i("选择图片的地址uri==" + fromFile.toString());
                        Uri parse = Uri.parse(Uri.decode(fromFile.toString()));
                        LogUtil.i("选择图片的地址uri==" + parse.toString());
                        if (mUploadMsg4 != null) {
                            mUploadMsg4.onReceiveValue(parse);
                        }
                        if (mUploadMsgWebkit4 != null) {
                            mUploadMsgWebkit4.onReceiveValue(parse);
                        }
                        if (mUploadMsg5 != null) {
                            mUploadMsg5.onReceiveValue(new Uri[]{parse});
                        }
                        if (mUploadMsgWebkit5 != null) {
                            mUploadMsgWebkit5.onReceiveValue(new Uri[]{parse});
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mUploadMsg4 = null;
                    mUploadMsgWebkit4 = null;
                    mUploadMsg5 = null;
                    mUploadMsgWebkit5 = null;
                    break;
                case 8001:
                    if (resultCode == RESULT_OK) {
                        HmsScan obj = data.getParcelableExtra("SCAN_RESULT");
                        //判断扫码是否成功
                        String openid = null;
                        if (obj != null) {
                            openid = obj.originalValue;
                        }
                        if (CommonUtil.isNull(openid)) {
                            showMsg("扫码失败，数据为空");
                            return;
                        }
                        onScanResult(openid);
                    }
                    break;
            }
        }
        if (resultCode == RESULT_OK || requestCode == 1009) {
            LogUtil.e("onActivityResult clearWebViewFileCallback-------------");
            clearWebViewFileCallback();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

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

    private PowerManager.WakeLock mWakeLock;


    @Override
    protected void onResume() {
        LogUtil.i("onResume-------------------------------------");
        super.onResume();
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onResume();
        }
        if (BuildConfig.FLAG_FULL_SCREEN) {
            if("Y".equals(preferencesUtils.getString("flag_fullscreen","Y"))) {
                hideBottomUIMenu();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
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
        closePrinter();
        unregisterNetworkChangeReceiver();
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        if(handler != null) {
            handler.removeCallbacks(webViewTimeoutRunnable);
        }
    }

    private List<String> showNetErrorProducts;

    private Runnable webViewTimeoutRunnable;

    private void startWebViewLoadingTimeout() {
        if(!showNetErrorProducts.contains("mr")){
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
        if(rlWelcome != null) {
            rlWelcome.setVisibility(View.GONE);
            tvVersion.setVisibility(View.GONE);
        }
        stopWebViewLoadingTimeout();
    }


}
