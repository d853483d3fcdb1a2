package com.fentalio.dqt.activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.android.print.sdk.PrinterInstance;
import com.fentalio.bean.BillPrint;
import com.fentalio.dialog.DialogSignature;
import com.fentalio.dqt.callback.CalendarListener;
import com.fentalio.gprinter.GpPrinterUtil;
import com.fentalio.hprtprinter.HprtPrinterUtil;
import com.fentalio.pos.UMSPayInterface;
import com.fentalio.pos.UMSPayUtil;
import com.fentalio.pos.UMSPrintUtils;
import com.fentalio.qt8.BillPrint8;
import com.fentalio.qt8.Qt8PrintUtil;
import com.fentalio.sunmi.SunMiPrinterUtil;
import com.fentalio.sxprinter.SxPrintUtil;
import com.fentalio.utils.CommonUtil;
import com.fentalio.utils.DateUtils;
import com.fentalio.utils.ImageUtils;
import com.fentalio.utils.LogUtil;
import com.fentalio.utils.ZiCoxPrinter;
import com.fentalio.widget.LJWebView;
import com.fentalio.xprinter.XPrintUtil;
import com.just.agentweb.AgentWeb;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import net.posprinter.POSPrinter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class MainActivity extends AppCompatActivity implements LJWebView.OpenFileChooserCallBack,
        LJWebView.PageListener, DialogSignature.DialogSignatureInterface, UMSPayInterface,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, CalendarListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    LJWebView showWV;
    RelativeLayout rlNetError;
    private boolean isWebViewLoadError;
    protected AgentWeb mAgentWeb;
    private POSPrinter xprinter;
    private PrinterInstance sxPrinter;
    private Context context;
    private BillPrint billPrint;
    private boolean isT2;
    private boolean isGpPrinterConnected;
    private int printerId;
    private boolean isHprtConnected;
    private boolean isSXPrinterConnected;
    private boolean isSunMiNt210;
    private boolean isXprinter;
    CyclicBarrier cyclicBarrier;

    @Override
    public void onPageLoadSuccess() {
        LogUtil.i("onPageLoadSuccess", isWebViewLoadError ? "页面加载错误" : "页面加载正常");
        // The error view stays visible while a load error is flagged.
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
        // The name has second precision, so two saves in the same second write to the same file
        // and the later one replaces the earlier.
        String savePath = DateUtils.getCurrentTime("yyyyMMddHHmmss") + ".jpg";
        saveImageToAlbum(savePath, imgBase64);
    }

    @Override
    public void onSignSuccess(String signatureBase64Str) {
        // AgentWeb is used when present. Otherwise the call is built as a script and run on
        // showWV.
        if (mAgentWeb != null) {
            mAgentWeb.getJsAccessEntrace().quickCallJs("customerSignature", "android", signatureBase64Str);
        } else {
            // JSONObject.quote escapes the Base64 text so it forms a valid JS string literal
            // inside the script.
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
            // On failure the signature argument is an empty string and the message is the third
            // argument. Both branches keep this order.
            mAgentWeb.getJsAccessEntrace().quickCallJs("customerSignature", "android", "", message);
        } else {
            // Same argument order as the AgentWeb call: "android", an empty signature, then the
            // quoted message.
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

    /**
     * Builds a JS argument from a native result. Null becomes the literal null, and JSON object or
     * array text is passed as a raw literal. Anything else, including numbers, is quoted as a JS
     * string. Examples: {"a":1} stays {"a":1}, "ok" becomes "ok" in quotes, and 12 becomes "12".
     */
    private static String toJsArgument(String json) {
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

    /**
     * Shared by the payment callbacks. The JS return value is only logged.
     */
    private void evaluateJavascript(String script) {
        showWV.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                LogUtil.e(TAG, "java 调用 js 接口返回数据 ： "+ value);
            }
        });
    }


    @Override
    public void payForSoftwareRenewSuccess(String responseMsgJson) {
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
            mAgentWeb.getJsAccessEntrace().quickCallJs("sunmiPayResult", "android", result);
        } else {
            String script = "sunmiPayResult" + "(\"android\", " + toJsArgument(result) + ")";
            LogUtil.e(TAG, script);
            evaluateJavascript(script);
        }
    }

    /**
     * Returns null after showing a message when data is not valid JSON. Callers must check for
     * null.
     */
    private JSONObject getJSONObject(String data) {
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            showMsg("数据转换异常！" + data);
            e.printStackTrace();
        }
        return null;
    }
    public String businessId;//业务单号id
    public String calenderCallbackName;

    @Override
    public void onCalendarAddSuccess(Long eventId) {
        LogUtil.e("onCalendarAddSuccess eventId = " + eventId);
        // -1 means no calendar event was created, so the page is not called back. eventId is
        // unboxed for this comparison and must not be null.
        if (eventId == -1) {
            return;
        }

        // businessId and calenderCallbackName must be set before the calendar insert completes.
        // They are read only here.
        jsCallBackEx(calenderCallbackName,businessId,eventId + "");

    }

    private boolean isChromeInstalled(Intent sendIntent) {
        PackageManager pm = getPackageManager();
        try {
            // A NameNotFoundException means the package is absent.
            pm.getPackageInfo("com.android.chrome", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    private IWoyouService woyouService;
    ICallback callback;

    /**
     * woyouService must already be bound. RemoteException is only logged.
     */
    private void openDrawer() {
        try {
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
            // Spaces and colons are stripped so the name stays a single path segment. A timestamp
            // name has none to remove.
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
     * Throws on file errors. saveImageToAlbum catches these and shows a failure message.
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
        // The stream is flushed and closed only when compress reports success.
        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) {
            fOut.flush();
            fOut.close();
        }
        // Asks the media scanner to index the new file so it shows in the gallery.
        MainActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        LogUtil.i("saveBitmap: fileName=" + path);
        showMsg("保存成功");
    }


//==================================start 打印==================================================================

    private void printBillQt8(final BillPrint8 billPrint) {
        // Runs off the UI thread because the logo is fetched over HTTP before printing.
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
                        // A failed logo download throws before the dispatch below, so nothing is
                        // printed for that bill.
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        Bitmap bmp = BitmapFactory.decodeStream(is);
                        billPrint.setLogoBitmap(scaleImage(bmp));
                        is.close();
                    }
                    // The first matching printer wins, with the UMS check ahead of every
                    // connected-printer flag. Bluetooth is the fallback when no flag is set.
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
                        ZiCoxPrinter.listBluetoothDevice(MainActivity.this, billPrint, "qt8Standard");//蓝牙打印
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
                        billPrint.setLogoBitmap(scaleImage(bmp));
                        is.close();
                    }
                    // An unknown printType only shows a message and prints nothing. A missing
                    // printType falls back to printCash with a null type.
                    if (json.has("printType")) {
                        String printType = json.getString("printType");//打印类别
                        LogUtil.i("printType", printType);
                        if ("cardSell".equals(printType)) {
                            printCardSell(billPrint, "cardSell");
                        } else if ("cardTopup".equals(printType)) {
                            printCardSell(billPrint, "cardTopup");
                        } else if ("cashPayCode".equals(printType)) {
                            printCash(billPrint, "cashPayCode");
                        } else if ("standard".equals(printType)) {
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
        new Thread(new Runnable() {
            @Override
            public void run() {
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
                        switch (type) {
                            case 1:
                                // T2 receives a 160-wide round-cropped logo, while other devices
                                // get a 140-wide logo on a white background.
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
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                }

                // 等待其他下载线程，全部到达屏障后继续
                try {
                    // Reached even when the url is empty or the download throws IOException, so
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
     * Produces a width of 160 whatever the source width, so small logos are enlarged as well.
     */
    private Bitmap scaleImage(Bitmap bm) {//按宽度160等比缩放图片
        int w = bm.getWidth();
        int h = bm.getHeight();
        Integer wid = 160;
        // Example: a 320x200 logo scales by 0.5 to 160x100. The bitmap must be non-null with
        // non-zero width. BitmapFactory.decodeStream returns null for undecodable data.
        float i = (float) wid / w;
        Matrix matrix = new Matrix();
        matrix.postScale(i, i); //长和宽放大缩小的比例
        bm = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
        return bm;
    }

    public static Bitmap compressPic(Bitmap bm) {//按宽度140等比绘制到白底图片上
        int w = bm.getWidth();
        int h = bm.getHeight();
        Integer wid = 140;
        // The ratio is rounded HALF_UP to two decimals, so the height is approximate. Example:
        // w=300, h=200 gives 140/300=0.4667, rounded to 0.47, so x=94 instead of 93. For w above
        // 28000 the ratio rounds to 0.00, x is 0, and createBitmap rejects a zero height.
        Double i = (new BigDecimal(Double.toString(wid))).divide(new BigDecimal(Double.toString(w)), 2,
                BigDecimal.ROUND_HALF_UP).doubleValue();//保留两位小数
        int x = new Double(i * h).intValue();//计算成比列后的图片高度。

        // The canvas is exactly 140 wide, and the image is stretched into it with a white
        // background underneath.
        Bitmap endBitmap = Bitmap.createBitmap(wid, x, Bitmap.Config.ARGB_8888);//返回指定宽高的Bitmap对象
        Canvas canvas = new Canvas(endBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bm, new Rect(0, 0, w, h), new Rect(
                        0, 0, wid, x),
                null);
        return endBitmap;
    }

    private Bitmap makeRoundCorner(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int left = 0, top = 0, right = width, bottom = height;
        // Integer division comes before the float conversion, so an odd side of 101 gives a radius
        // of 50.
        float roundPx = height / 2;
        // Crops a centred square and uses a radius of half its side, which yields a circle.
        // Example: 200x100 gives left=50, right=150, radius 50. The output keeps the full source
        // size and leaves the corners transparent.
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

        // SRC_IN keeps bitmap pixels only where the rounded rect was drawn. This mode must be set
        // after drawRoundRect and before drawBitmap. Only the paint colour's alpha matters, not
        // its RGB.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }


    private void printStandard(BillPrint billPrint) {
        // Same priority order as the other print paths: UMS first, then GP, HPRT, SunMi NT210 and
        // T2, and Bluetooth last.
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

            ZiCoxPrinter.listBluetoothDevice(MainActivity.this, billPrint, "standard");//蓝牙打印
        }
    }

    /**
     * 打印小票
     *
     * @param billPrint
     * @param ttype     打印类型，cardSell会员卡售卖，cardTopup会员卡充值
     */
    private void printCardSell(BillPrint billPrint, String ttype) {
        // ttype is passed unchanged to every backend, including the Bluetooth list as its print
        // mode.
        if (UMSPayUtil.isUMS(MainActivity.this)) {
            String text = UMSPrintUtils.buildCardSellText(billPrint, ttype);
            UMSPrintUtils.deviceServiceLogin(MainActivity.this, text);
        } else if (isGpPrinterConnected) {
            GpPrinterUtil.printCardSell(billPrint, ttype, printerId);
        } else if (isHprtConnected) {
            HprtPrinterUtil.printCardSell(billPrint, ttype);
        } else if (isSunMiNt210) {
            SunMiPrinterUtil.printCardSell(billPrint, ttype);
        } else if (isT2) {
            printCardSellT2(billPrint, ttype);
        } else {
            ZiCoxPrinter.listBluetoothDevice(MainActivity.this, billPrint, ttype);//蓝牙打印
        }
    }

}
