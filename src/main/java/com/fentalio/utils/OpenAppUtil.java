/*
 * Hands text or a profile link to one of a fixed set of social apps, and checks whether a package
 * is installed. APP_NAME_MAP lists the supported package names and acts as the gate: sendMsgByApp
 * and openApp do nothing for any package not in it. APP_URI_MAP gives those same packages a link
 * template with one %s slot. Both send paths start the Intent through the passed MainActivity, and
 * on any exception, such as no matching activity, they report it through that activity's showMsg.
 * checkApkExist and isAppInstalled need only a Context and answer installation questions without
 * launching anything.
 */
package com.fentalio.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.fentalio.dqt.activity.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenAppUtil {


    /**
     * Every key here must also be in APP_URI_MAP, because openApp formats whatever template that
     * map returns for a package this map accepts.
     */
    public static Map<String, String> APP_NAME_MAP = new HashMap<>();
    public static Map<String, String> APP_URI_MAP = new HashMap<>();

    static {
        APP_NAME_MAP.put("com.instagram.android", "Instagram");
        APP_NAME_MAP.put("com.facebook.katana", "Facebook");
        APP_NAME_MAP.put("com.twitter.android", "X");
        APP_NAME_MAP.put("com.whatsapp", "Whatsapp");

        APP_URI_MAP.put("com.instagram.android", "instagram://user?username=%s");
        APP_URI_MAP.put("com.facebook.katana", "fb://page/%s");
        APP_URI_MAP.put("com.twitter.android", "twitter://user?screen_name=%s");
        APP_URI_MAP.put("com.whatsapp", "whatsapp://send?text=%s");
    }

    /**
     * Shares msg as plain text; setPackage limits the activities that can receive it to those of
     * appPackage.
     */
    public static void sendMsgByApp(String appPackage, String msg, MainActivity main) {
        if (CommonUtil.isNull(APP_NAME_MAP.get(appPackage))) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setPackage(appPackage);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, msg);
            intent.setType("text/plain");
            main.startActivity(intent);

        } catch (Exception e) {
            main.showMsg("send failed : " + e.getMessage());
            e.printStackTrace();
            // The failure is also written through LogUtil, which sends it to both logcat and the
            // log file.
            LogUtil.e("sendMsgByApp failed:" + e.getMessage());
        }
    }

    /**
     * Opens the app at its link for the account, else for the URL-encoded name. With neither, an
     * ACTION_SEND with a null text goes to the app.
     */
    public static void openApp(String packageName, String account, String name, MainActivity activity) {
        if (CommonUtil.isNull(APP_NAME_MAP.get(packageName))) {
            return;
        }
        String uri = null;
        if (CommonUtil.isNotNull(account)) {
            uri = String.format(APP_URI_MAP.get(packageName), account);
        } else if (CommonUtil.isNotNull(name)) {
            try {
                uri = String.format(APP_URI_MAP.get(packageName), URLEncoder.encode(name, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this wrap is reached only if the
                // encoder rejects that charset name.
                throw new RuntimeException(e);
            }
        }


        try {
            Intent intent = new Intent();
            intent.setPackage(packageName);
            if (uri != null) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
            } else {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, name);
                intent.setType("text/plain");
            }
            activity.startActivity(intent);

        } catch (Exception e) {
            activity.showMsg("发送失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static boolean checkApkExist(Context context, String packageName) {
        if (CommonUtil.isNull(packageName))
            return false;
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package, which maps
            // to false. GET_UNINSTALLED_PACKAGES also lets it match packages that were uninstalled
            // but whose data was kept.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            Log.i("&&&&1212", info.toString());
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Tries three lookups in order and returns true at the first hit: a launcher activity from
     * this package, then any ACTION_VIEW activity inside the package, then the installed-package
     * list. What each lookup can see depends on the package visibility the platform grants this
     * app.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();


        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo resolveInfo : pkgAppsList) {
            Log.i("999%%%%", resolveInfo.activityInfo.packageName);
            if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                return true;
            }
        }

        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setPackage(packageName);
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(viewIntent, 0);
        if (!resolveInfoList.isEmpty()) {
            return true;
        }

        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfoList) {
            Log.i("0000%%%%", packageInfo.packageName);

            if (packageInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }


}
