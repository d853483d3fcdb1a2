/*
 * Starts consume, cancel and refund transactions in the terminal's cashier app through an explicit
 * intent. Each public trade method passes a transaction name and alternating key/value pairs to
 * callTrans, which builds the transData JSON and launches the app for a result. The reply reaches
 * the calling activity's onActivityResult under REQUEST_CODE. When the cashier app is absent or
 * the launch throws, callTrans instead calls the matching UMSPayInterface failure method on the UI
 * thread, so the activity must implement that interface.
 */
package com.fentalio.pos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.fentalio.utils.LogUtil;

import org.json.JSONObject;

/**
 * 银联商务（UMS）收银：消费、撤销、退货交给终端上的银联商务收银应用，
 * 结果以 "result" 返回到发起页面的 onActivityResult(REQUEST_CODE)
 */
public class UMSPayUtil {

    private static final String TAG = "UMSPayUtil";

    /** 银联商务收银应用 */
    public static final String UMS_PAY_PACKAGE = "com.ums.tss.mastercontrol";
    public static final String ACTION_TRANS = UMS_PAY_PACKAGE + ".action.TRANS";
    public static final String EXTRA_TRANS_ID = "transId";
    public static final String EXTRA_TRANS_DATA = "transData";
    /**
     * The calling activity compares against this value in onActivityResult to pick out the cashier
     * app's reply.
     */
    public static final int REQUEST_CODE = 1000;

    private static final String NOT_UMS_MSG = "未检测到银联商务收银应用";

    /**
     * 是否银联商务终端（装有银联商务收银应用）
     */
    public static boolean isUMS(Context context) {
        try {
            // Throws NameNotFoundException when the package is not installed, which is the false
            // case; flag 0 asks for no extra package details.
            context.getPackageManager().getPackageInfo(UMS_PAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 消费
     */
    public static void doConsume(Activity activity, String amt, String extOrderNo) {
        // The transaction name also selects the failure callback: any name other than 撤销 or 退货
        // reports through bankConsumeFailed.
        callTrans(activity, "消费", new String[]{"amt", amt, "extOrderNo", extOrderNo});
    }

    /**
     * 撤销
     *
     * @param orgTraceNo 原凭证号
     * @param extOrderNo 商户订单号
     */
    public static void doCancel(Activity activity, String orgTraceNo, String extOrderNo) {
        callTrans(activity, "撤销", new String[]{"orgTraceNo", orgTraceNo, "extOrderNo", extOrderNo});
    }

    /**
     * 退货
     *
     * @param amt        退货金额
     * @param refNo      原参考号
     * @param date       原交易日期
     * @param extOrderNo 商户订单号
     */
    public static void doRefund(Activity activity, String amt, String refNo, String date, String extOrderNo) {
        callTrans(activity, "退货", new String[]{"amt", amt, "refNo", refNo, "date", date, "extOrderNo", extOrderNo});
    }

    /**
     * 提示框
     */
    public static void showMsg(final Context context, final String msg) {
        // Posting to the main looper lets callers on any thread show the dialog; the context must
        // be able to host a dialog window.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage(msg)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }

    /**
     * 启动银联商务收银应用；不是银联商务终端或启动失败时回调对应的失败方法
     *
     * @param keyValues 交易数据，键值交替
     */
    private static void callTrans(final Activity activity, final String transId, String[] keyValues) {
        // Stays the failure message when the cashier app is not installed.
        String msg = NOT_UMS_MSG;
        if (isUMS(activity)) {
            try {
                JSONObject transData = new JSONObject();
                // Pairs are read two at a time, so keyValues needs an even length; for example
                // {"amt","1.00","extOrderNo","A1"} yields {"amt":"1.00","extOrderNo":"A1"}.
                for (int i = 0; i < keyValues.length; i += 2) {
                    transData.put(keyValues[i], keyValues[i + 1]);
                }
                Intent intent = new Intent(ACTION_TRANS);
                intent.setPackage(UMS_PAY_PACKAGE);
                intent.putExtra(EXTRA_TRANS_ID, transId);
                intent.putExtra(EXTRA_TRANS_DATA, transData.toString());
                LogUtil.i(TAG, transId + ":" + transData);
                // If nothing resolves the intent, this throws and the catch turns it into a
                // failure callback.
                activity.startActivityForResult(intent, REQUEST_CODE);
                // A launched trade reports later through onActivityResult, so the failure path
                // below is skipped.
                return;
            } catch (Exception e) {
                LogUtil.e(TAG, transId + "异常:" + e.getMessage());
                msg = transId + "异常:" + e.getMessage();
            }
        }
        final String failMsg = msg;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity must implement UMSPayInterface, or this cast throws
                // ClassCastException on the UI thread.
                UMSPayInterface payInterface = (UMSPayInterface) activity;
                if ("撤销".equals(transId)) {
                    payInterface.bankCancelFailed(failMsg);
                } else if ("退货".equals(transId)) {
                    payInterface.bankRefundFailed(failMsg);
                } else {
                    payInterface.bankConsumeFailed(failMsg);
                }
            }
        });
    }
}
