package com.fentalio.dqt.activity;
import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.fentalio.bean.AppData;
import com.fentalio.dialog.DialogSignature;
import com.fentalio.dqt.R;
import com.fentalio.dqt.adapter.CommandAdapter;
import com.fentalio.dqt.callback.CalendarListener;
import com.fentalio.pos.UMSPayInterface;
import com.fentalio.sunmi.Config;
import com.fentalio.utils.CommonUtil;
import com.fentalio.utils.DateUtils;
import com.fentalio.utils.LogUtil;
import com.fentalio.utils.PreferencesUtils;
import com.fentalio.utils.SystemPropertiesUtils;
import com.fentalio.widget.FullScreenLinearLayout;
import com.fentalio.widget.LJWebView;
import com.bumptech.glide.Glide;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.PermissionInterceptor;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import woyou.aidlservice.jiuiv5.ICallback;

public class MainActivity extends AppCompatActivity implements LJWebView.OpenFileChooserCallBack,
        LJWebView.PageListener, DialogSignature.DialogSignatureInterface, UMSPayInterface,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        CalendarListener {

    private String model;
    private Handler handler;
    private static final String TAG = MainActivity.class.getSimpleName();
    private String url;
    private Context context;
    ICallback callback;
    LJWebView showWV;
    volatile PreferencesUtils preferencesUtils;
    private ServiceConnection connService;

    RecyclerView recyclerView;
    CommandAdapter commandAdapter;
    List<String> commandResultList;
    Button btnTestBokao2o;

    /**
     * The explicit package is required because Android 5 and later reject implicit intents for
     * services. Starting before binding keeps the service running after this activity unbinds.
     */
    private void startWoyouService() {
        LogUtil.i("startWoyouService:" + model);
        Intent intent = new Intent();
        intent.setPackage("woyou.aidlservice.jiuiv5");
        intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        startService(intent);
        bindService(intent, connService, Context.BIND_AUTO_CREATE);
    }

    private void initData() {
        AppData.custId = preferencesUtils.getString("custId");
        AppData.compId = preferencesUtils.getString("compId");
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
                ping3("api-pad.example", 10 , 30);
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        commandResultList = new ArrayList<>();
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
        // This is a substring test, so "3.7.0" and "13.70" both count, while 3.6 counts only as
        // the exact "3.6.21".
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

        showWV.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        showWV.setMediaPlaybackRequiresUserGesture(false);
        showWV.setOpenFileChooserCallBack(this);
        showWV.setPageListener(this);
        // 第1个参数是你要注册给JS的类，第2个参数是JS访问该类时的前缀
        this.showWV.addJavascriptInterface(new JsObject(), "sunmiPrint");
        this.showWV.addJavascriptInterface(new JsInterface(), "androidInterface");

        String url = getUrl();
        // With a saved state the page is not reloaded here. onRestoreInstanceState restores the
        // WebView history instead.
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
        // Returning true consumes the long press, so the WebView's own context menu does not
        // appear. A null hit result returns false and lets default handling run.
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
                    // Image hits only save the image itself. Every other spot falls through to the
                    // full-page capture.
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
        // The download runs off the main thread because Android rejects network access there. On
        // this path, saveBitmapToGallery and showMsg are therefore called from a worker thread.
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
        // This matches the save path. From Android 10 on, MediaStore writes need no permission, so
        // only older versions are checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        int result = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    // 请求保存图片权限
    private void requestSavePicPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // On Android 10 and later this does nothing, since the check above already returns
            // true there.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1001);
        }
    }
    // 保存WebView原始外观的属性
    int originalWidth;
    int originalHeight;
    int originalLeft;
    int originalTop;
    int originalRight;
    int originalBottom;
    ViewGroup.LayoutParams originalParams;
    boolean vScrollEnabled;
    boolean hScrollEnabled;

    // 标记是否正在截图，避免重复操作
    boolean isWebViewCapturing;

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
        isWebViewCapturing = true;

        // 1. 获取网页完整高度（JS方式）
        String jsGetHeight = "(function() { return Math.max(document.body.scrollHeight, document.documentElement.scrollHeight); })();";
        // evaluateJavascript hands back the script result as a JSON string, so the quotes are
        // stripped before parsing. The height is in CSS pixels, not view pixels. The flag set
        // above is cleared only by restoreWebView or by the two catch blocks below.
        webView.evaluateJavascript(jsGetHeight, value -> {
            // 解析JS返回的高度（去除引号）
            int webContentHeight = Integer.parseInt(value.replaceAll("\"", ""));

            // 2. 保存WebView原始状态（尺寸、滚动条、缩放等）
            originalWidth = webView.getWidth();
            // These fields hold the pre-capture layout so restoreWebView can put the view back
            // after it has been stretched to the full page height. A second capture cannot
            // overwrite them while isWebViewCapturing is set.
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
                int screenWidth = webView.getWidth();
                // This converts CSS pixels to view pixels. For example, a page height of 2000 at
                // scale 1.5 gives 3000 px. The width is left at the current on-screen width.
                int screenHeight = (int) (webContentHeight*webView.getScale());

                // 4. 强制WebView适配完整内容（显示完整网页）
                webView.measure(
                        View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY)
                );
                // Measuring and laying out at the full height makes draw() render the whole page,
                // not just the visible window. The view keeps this size until restoreWebView runs.
                webView.layout(0, 0, screenWidth, screenHeight);

                // 5. 延迟截图（等待WebView渲染完成）
                webView.post(() -> {
                    // 计算分段数量（每段不超过maxChunkHeight）
                    int maxChunkHeight = 1048; // 分段高度，根据性能调整
                    // Posting lets the forced layout take effect before drawing. With 3000 px this
                    // gives ceil(3000 / 1048) = 3 chunks of 1048, 1048 and 904 px. The last chunk
                    // is always the remainder, so currentY ends exactly at screenHeight.
                    int chunkCount = (int) Math.ceil((double) screenHeight / maxChunkHeight);
                    LogUtil.i("长按截图：" + "width=" + screenWidth + ", totalHeight=" + screenHeight + "chunkCount = " + chunkCount);
                    // 创建最终长图容器
                    Bitmap finalBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
                    // The full-size bitmap is width × height × 4 bytes. At 1080 × 3000 that is
                    // about 13 MB, which is why OutOfMemoryError is caught separately.
                    Canvas finalCanvas = new Canvas(finalBitmap);
                    int currentY = 0;

                    // 分段截图拼接
                    for (int i = 0; i < chunkCount; i++) {
                        int chunkHeight = Math.min(maxChunkHeight, screenHeight - currentY);
                        LogUtil.i("长按截图：" + "chunkHeight=" + chunkHeight + ", currentHeight=" + currentY);
                        // 创建当前分段的Bitmap
                        Bitmap chunkBitmap = Bitmap.createBitmap(screenWidth, chunkHeight, Bitmap.Config.ARGB_8888);
                        Canvas chunkCanvas = new Canvas(chunkBitmap);

                        // 定位到当前分段位置（偏移Canvas）
                        chunkCanvas.translate(0, -currentY);
                        // The translate shifts page row currentY to row 0 of the chunk bitmap, so
                        // each chunk receives only its own slice of the page.
                        webView.draw(chunkCanvas); // 绘制当前分段

                        // 拼接到最终图
                        finalCanvas.drawBitmap(chunkBitmap, 0, currentY, null);

                        // 释放当前分段内存
                        chunkBitmap.recycle();
                        // Each chunk is recycled right after it is copied, so at most one chunk is
                        // alive next to the final bitmap.
                        currentY += chunkHeight;
                    }

                    // 6. 显示预览并保存
                    showPreviewAndSave(finalBitmap);
                });
            } catch (OutOfMemoryError e) {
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
        // Pressing either button also dismisses the dialog, so this runs twice per capture. Both
        // runs apply the same saved values, and the last one clears the capture flag. If there is
        // no WebView, the flag is cleared at once so later long presses still work.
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
            // The saved left/top/right/bottom are reapplied so the view returns to its original
            // place in the parent, not to 0,0 as during capture.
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

        // Only the scaled copy is shown in the dialog. The full-size bitmap is what gets saved.
        // Cancelling by tapping outside is disabled, so the WebView is restored only through a
        // button or dismissal.
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);

        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
        horizontalScrollView.setFillViewport(true);

        ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);  // 保持图片原始比例

        // 获取屏幕尺寸用于计算显示尺寸
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // 预览区域比屏幕四周留出边距
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                screenWidth-100,
                screenHeight-200
        ));

        Glide.with(context).load(smallerBitmap).into(imageView);
        horizontalScrollView.addView(imageView);
        scrollView.addView(horizontalScrollView);

        new AlertDialog.Builder(this)
                .setTitle("长图预览")
                .setView(scrollView)
                .setPositiveButton("保存到相册", (dialog, which) -> {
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
        // The factor grows with the longer side. For example, 1080 × 5000 uses 4 and becomes 270 ×
        // 1250. 1080 × 3000 uses 3 and becomes 360 × 1000. Anything up to 2500 on both sides uses
        // 2. Integer division drops the remainder.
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
        // The millisecond timestamp gives each save a distinct name, so repeated saves do not
        // overwrite each other.
        String fileName = "webview_capture_" + System.currentTimeMillis() + ".png";
        try {
            // From Android 10 on, MediaStore inserts into Pictures/WebViewCaptures without a
            // storage permission. If insert returns a null Uri, nothing is written and no message
            // is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/WebViewCaptures");

                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (imageUri != null) {
                    OutputStream fos = resolver.openOutputStream(imageUri);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                    showMsg("图片已保存到相册");
                }
            } else {
                // Below Android 10 the file is written directly. This needs
                // WRITE_EXTERNAL_STORAGE, which checkSavePicPermission checks before a page
                // capture.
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

                // A file written straight to disk does not appear in the gallery until the media
                // scanner is told about it.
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
    /**
     * AgentWeb exposes the same two JavaScript names as the LJWebView setup, so page script can
     * call sunmiPrint and androidInterface in either mode.
     */
    private void initAgentWebView(Bundle savedInstanceState) {
        mAgentWebContainer = (FullScreenLinearLayout) findViewById(R.id.container);
        long l = System.currentTimeMillis();
        mAgentWeb = AgentWeb.with(this)//
                //传入AgentWeb 的父控件。
                .setAgentWebParent(mAgentWebContainer, new LinearLayout.LayoutParams(-1, -1))//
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
                    public void onPageFinished(android.webkit.WebView webView, String s) {
                        MainActivity.this.onPageFinished();
                        super.onPageFinished(webView, s);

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
        // Saved passwords and form data are turned off for the AgentWeb WebView only. The
        // LJWebView setup does not touch them.
        mAgentWeb.getWebCreator().getWebView().getSettings().setSavePassword(false);
        mAgentWeb.getWebCreator().getWebView().getSettings().setSaveFormData(false);
        //JsInterface 传参更直接
        mAgentWeb.getJsInterfaceHolder().addJavaObject("sunmiPrint", new JsObject());
        mAgentWeb.getJsInterfaceHolder().addJavaObject("androidInterface", new JsInterface());
        long l1 = System.currentTimeMillis();
        LogUtil.d(TAG, "init agentWeb used time:" + (l1 - l));

    }


    private String getUrl() {
        String devType = model;
        if (CommonUtil.isNotNull(model) && model.contains("T2")) {
            devType = "sunmi";
        }
        // An explicit web_version wins. Otherwise a stored date is reused as v until it is missing
        // or the negated DateUtils.daysOfTwo value reaches 7. Then today's date replaces it, so v
        // changes at most once per such period.
        String v = PreferencesUtils.getInstance().getString("web_version");
        if (CommonUtil.isNull(v)) {
            v = PreferencesUtils.getInstance().getString("version_key");
            if (CommonUtil.isNull(v) || -DateUtils.daysOfTwo(v, "yyyy-MM-dd") >= 7) {
                v = DateUtils.currentDate();
                PreferencesUtils.getInstance().commitString("version_key", v);
            }
        }
        String deviceId;
        // Devices whose brand property is exactly "SUNMI" use the Sunmi serial helper. All others
        // use the generic serial number.
        String s = SystemPropertiesUtils.getProperty("ro.product.brand", "");
        if ("SUNMI".equals(s)) {
            deviceId = CommonUtil.getSNForSunmi();
        } else {
            deviceId = CommonUtil.getSerialNumber();
        }
        // The page receives version, device id and device type as query parameters. A model
        // containing "T2" is reported as "sunmi".
        String param = "?v=" + v + "&deviceId=" + deviceId + "&devType=" + devType;
        if (CommonUtil.isNotNull("")) {
            param += "&defCustId=";
        }
        if (CommonUtil.isNotNull("1.0.2")) {
            param += "&anVersionName=1.0.2";
        }
        LogUtil.e("param", param);
        url = "https://mr.example/" + param;
        LogUtil.e("param url", url);
        return url;
    }

    /**
     * The AgentWeb view takes priority. showWV is saved only when no AgentWeb exists, matching
     * onRestoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
        return "xprinter".equals(PreferencesUtils.getInstance().getString("DefaultPrint"));
    }
    /**
     * 注册打印
     */
    private void registerGpPrinterReceiver() {
        LogUtil.i("注册打印广播");
        // The xprinter is set up before the receiver is registered and before the delayed connect
        // below.
        if (this.isXprinterSelected()) {
            this.initXprinter();
        }

        this.createPrintBroadcastReceiver();
        IntentFilter filter;
        if ("hprt".equals(PreferencesUtils.getInstance().getString("DefaultPrint"))) {
            filter = new IntentFilter("com.PRINTSDKSample");
        } else {
            filter = new IntentFilter("com.android.example.USB_PERMISSION");
        }
        // The first action depends on the default printer: "hprt" listens for its SDK action, all
        // others for the USB permission action.
        filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        filter.addAction("action_query_printer_state");
        filter.addAction("action_connect_state");
        filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        // From Android 12 on, the three-argument overload is used with flags 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            this.registerReceiver(this.mGpBroadcastReceiver, filter, 0);
        } else {
            this.registerReceiver(this.mGpBroadcastReceiver, filter);
        }

        // 延迟1秒按默认打印机类型连接
        this.handler.postDelayed(() -> {
            // The one-second delay gives the receiver time to register before connecting. The
            // default printer preference is read again here, so a change made within that second
            // is honoured.
            if ("hprt".equals(PreferencesUtils.getInstance().getString("DefaultPrint"))) {
                connectHprtUsbPrinter();
            } else if ("sunmi_nt210".equals(PreferencesUtils.getInstance().getString("DefaultPrint"))) {
                connectSunmiUsbPrinter();
            } else if (isXprinterSelected()) {
                connectXprinter();
            } else if ("gp".equals(PreferencesUtils.getInstance().getString("DefaultPrint"))) {
                connectGpUsbPrinter();
            } else if ("sx".equals(PreferencesUtils.getInstance().getString("DefaultPrint"))) {
                connectSxPrinter();
            }
            else {
                // An empty or unknown DefaultPrint value falls back to the GP USB printer.
                connectGpUsbPrinter();
            }
        }, 1000L);
    }

    /**
     * 授权拦截器
     */
    protected PermissionInterceptor mPermissionInterceptor;
    protected AgentWeb mAgentWeb;
    protected FullScreenLinearLayout mAgentWebContainer;

    private BroadcastReceiver mGpBroadcastReceiver;

}
