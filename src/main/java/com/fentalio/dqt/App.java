/*
 * Sets up process-wide state when the application starts. It stores the application context in a
 * static field and asks the Sunmi payment service to initialize. It then starts toasts, network
 * headers, log collection, the HTTP client and the Tencent X5 web core, in that order. Other code
 * reads the context and the payment flag through the static members.
 */
package com.fentalio.dqt;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.fentalio.net.HttpUtils;
import com.fentalio.net.NetUtils;
import com.hjq.toast.ToastUtils;
import com.qihoo.linker.logcollector.LogCollector;
import com.qihoo.linker.logcollector.upload.HttpParameters;
import com.sunmi.payment.PaymentService;
import com.tencent.smtt.export.external.TbsCoreSettings;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;

public class App extends MultiDexApplication {

    /**
     * Null until onCreate runs; getContext returns this same value.
     */
    public static Context mContext;
    /**
     * Stays false if the payment service init returns false or throws.
     */
    public static boolean isSunmiPay=false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the initializers below, so any of them that call getContext see a
        // non-null context.
        mContext = getApplicationContext();

        try {
            // Wrapped in try so an exception here does not stop the remaining initialization.
            isSunmiPay = PaymentService.getInstance().init(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        ToastUtils.init(this);
        NetUtils.initNetHeader();
        initLogCollector();
        HttpUtils.getInstance().init(this);
        initQbSdk();

    }

    public static Context getContext() {
        return mContext;
    }

    private void initQbSdk() {
        QbSdk.setDownloadWithoutWifi(true);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(TbsCoreSettings.TBS_SETTINGS_USE_SPEEDY_CLASSLOADER, true);
        map.put(TbsCoreSettings.TBS_SETTINGS_USE_DEXLOADER_SERVICE, true);
        // The settings map is applied before initX5Environment so the core starts with these
        // options.
        QbSdk.initTbsSettings(map);

        // The callback only logs; nothing in this class waits on it.
        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调
                Log.i("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
                //内核初始化完成
                Log.i("app", " onCoreInitFinished ");
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), callback);
    }

    private void initLogCollector() {
        HttpParameters parameters = new HttpParameters();
        parameters.add("key1", "value1");
        LogCollector.setDebugMode(true);
        LogCollector.init(getApplicationContext(), "", parameters);
    }


}
