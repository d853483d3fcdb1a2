package com.fentalio.pos;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.fentalio.dqt.BuildConfig;
import com.fentalio.pos.bean.Bill;
import com.fentalio.utils.LogUtil;
import com.ums.apppay.UmsAppPay;

/**
 * 银联商务应用内支付：软件服务续费，结果回调到发起页面的 UMSPayInterface
 */
public class UMSAppPayUtil {

    private static final String TAG = "UMSAppPayUtil";
    private static UMSAppPayUtil instance;

    private UMSAppPayUtil() {
    }

    public static synchronized UMSAppPayUtil getInstance() {
        if (instance == null) {
            instance = new UMSAppPayUtil();
        }
        return instance;
    }

    /**
     * 软件服务续费
     */
    public void payForSoftwareRenew(final Activity activity, final Bill bill) {
        JSONObject order = new JSONObject();
        order.put("orderNo", bill.getOrderNo());
        order.put("amount", bill.getAmount());
        order.put("subject", bill.getSubject());
        order.put("appId", BuildConfig.UMS_APP_ID);
        LogUtil.i(TAG, "续费:" + order.toJSONString());
        UmsAppPay.pay(activity, order.toJSONString(), new UmsAppPay.PayCallback() {
            @Override
            public void onResult(String resultCode, String resultMsg) {
                JSONObject response = new JSONObject();
                response.put("resultCode", resultCode);
                response.put("resultMsg", resultMsg);
                response.put("orderNo", bill.getOrderNo());
                final String responseJson = response.toJSONString();
                final boolean paid = UmsAppPay.CODE_PAID.equals(resultCode);
                LogUtil.i(TAG, "续费结果:" + responseJson);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UMSPayInterface payInterface = (UMSPayInterface) activity;
                        if (paid) {
                            payInterface.payForSoftwareRenewSuccess(responseJson);
                        } else {
                            payInterface.payForSoftwareRenewFailed(responseJson);
                        }
                    }
                });
            }
        });
    }
}
