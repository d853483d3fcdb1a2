package com.fentalio.dqt.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.fentalio.dialog.DialogSignature;
import com.fentalio.dqt.callback.CalendarListener;
import com.fentalio.pos.UMSPayInterface;
import com.fentalio.utils.CalendarReminderUtils;
import com.fentalio.utils.CommonUtil;
import com.fentalio.utils.DeviceUtils;
import com.fentalio.utils.LogUtil;
import com.fentalio.utils.OpenAppUtil;
import com.fentalio.utils.PreferencesUtils;
import com.fentalio.widget.LJWebView;
import com.just.agentweb.AgentWeb;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * des: dqt系统应用入口 <br/>
 */
public class MainActivity extends AppCompatActivity implements LJWebView.OpenFileChooserCallBack, LJWebView.PageListener,
        DialogSignature.DialogSignatureInterface,
        UMSPayInterface,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, CalendarListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    private Handler handler;
    volatile PreferencesUtils preferencesUtils;
    private Context context;
    private IWoyouService woyouService;
    protected AgentWeb mAgentWeb;

    public String businessId;
    public String jsParam;
    public String jsCallName;
    public String calenderCallbackName;


    /**
     * js控制播放的队列
     */
    private volatile Queue<String> mediaQueue;
    private volatile boolean isPlaying;

    public class JsInterface {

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
            LogUtil.i("JsInterface", "stopListeningWiFiChange, param= " + param + "，callName = " + callbackName);
            jsParam = param;
            jsCallName = callbackName;
            unregisterNetworkChangeReceiver();
            return getSystemWifiInfo();
        }

        @JavascriptInterface
        public void saveImageToAlbumByBase64(String fileName, String base64Data) {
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
                if (CommonUtil.isNotNull(eventId)) {
                    CalendarReminderUtils.deleteCalendarEventById(MainActivity.this, Long.parseLong(eventId));
                }
            } catch (Exception e) {
                LogUtil.e("删除日程失败，eventId = " + eventId + "msg: " + e.getMessage());
            }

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
            LogUtil.e("JsInterface", "setFullScreen ： " + flag);
            preferencesUtils.commitString("flag_fullscreen", flag);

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
            LogUtil.i("JsInterface", "openApp ： " + appName + ", msg = " + text);
            OpenAppUtil.sendMsgByApp(appName, text, MainActivity.this);
            return "success";
        }
    }

    /*
     *    动态广播，监听wifi变化
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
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

            for (Address ads : addList) {
                LogUtil.e(TAG, "onLocationChanged：" + JSON.toJSONString(ads));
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
