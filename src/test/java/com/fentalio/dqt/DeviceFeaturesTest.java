/*
 * Exercises the page's device-facing methods under Robolectric. Each test arranges system state
 * through shadows (permissions, last location, Wi-Fi connection, active network, media info,
 * resolvable intents), calls a page method, and checks its return string, the JavaScript it last
 * produced, and any started intent, toast or dialog. Every test calls start, and the location test
 * grants its permissions before that. Denied permission requests are answered through
 * answerPermissionRequest, and main-looper time is advanced explicitly wherever the page acts
 * after a delay or when playback completes.
 */
package com.fentalio.dqt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Location, Wi-Fi, sounds, other apps and permissions. */
public class DeviceFeaturesTest extends DevicePageTestBase {

    @Test
    public void getLocInfoAnswersLastKnownPositionOrEmptyObjectWithoutPermission() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        start();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        // The page reads this fix, and lat and lng come back as strings in its JSON answer.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        String answer = page.getLocInfo("", "onLoc");
        JSONObject json = JSON.parseObject(answer);
        assertEquals("31.23", json.getString("lat"));
        assertEquals("121.47", json.getString("lng"));
        // Location callbacks carry no javascript: prefix, and the function is called with the JSON
        // object itself.
        assertEquals("onLoc(" + answer + ")", lastJs());

        // After revoking at runtime, the same call answers an empty object, both as the return
        // value and to the callback.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("{}", page.getLocInfo("", "onLoc"));
        assertEquals("onLoc({})", lastJs());
    }

    /**
     * A connected network of the given type, for use as the active network the page will see.
     */
    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    /**
     * Changing the active network alone notifies nobody; the broadcast is what reaches registered
     * receivers.
     */
    private void networkChanges(int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network(type));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void wifiInfoAndNetworkChangesReachThePageUntilListeningStops() {
        start();
        answerPermissionRequest(false); // the start's request
        // Without location permission the answer is an empty object, and the page shows a toast
        // after a delay and asks for fine location.
        assertEquals("{}", page.getWifiInfo("{\"scene\":\"checkout\"}", "onWifi"));
        assertEquals("onWifi({})", lastJs());
        // Advances the main looper by 300 ms so that the delayed toast is shown.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("定位未开启，开启定位后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Shop-5G");
        shadowOf(info).setBSSID("0a:1b:2c:3d:4e:5f");
        // The SSID and BSSID of the current connection become wifiName and BSSID in the answer.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        String answer = page.getWifiInfo("", "onWifi");
        JSONObject json = JSON.parseObject(answer);
        assertEquals("Shop-5G", json.getString("wifiName"));
        assertEquals("0a:1b:2c:3d:4e:5f", json.getString("BSSID"));
        assertEquals("onWifi(" + answer + ")", lastJs());

        // Starting to listen also answers the current Wi-Fi info.
        assertEquals(answer, page.startListeningWiFiChange("", "onNet"));
        // Runs pending main-looper work before the first change is broadcast.
        idle();
        networkChanges(ConnectivityManager.TYPE_MOBILE);
        // A mobile network is reported as the fixed string ReachableViaWWAN, and Wi-Fi as the
        // Wi-Fi JSON.
        assertEquals("onNet('ReachableViaWWAN')", lastJs());
        networkChanges(ConnectivityManager.TYPE_WIFI);
        assertEquals("onNet(" + answer + ")", lastJs());

        page.stopListeningWiFiChange("", "onNet");
        // After stopping, a change reaches no callback, so the last script is still the Wi-Fi one.
        networkChanges(ConnectivityManager.TYPE_MOBILE);
        assertEquals("onNet(" + answer + ")", lastJs());
    }

    @Test
    public void playMusicPlaysQueuedUrlsOneAfterAnother() {
        start();
        String first = "https://mr.example/voice/order.mp3";
        String second = "https://mr.example/voice/paid.mp3";
        // Each URL gets a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer the page creates, so they can be counted at the end.
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));

        page.playMusic(first);
        idle();
        ShadowMediaPlayer player = players.get(0);
        assertEquals(DataSource.toDataSource(first), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // The second URL is queued, not played at once, so after idling the player still holds the
        // first.
        page.playMusic(second);
        idle();
        assertEquals(DataSource.toDataSource(first), player.getDataSource());
        // Advancing by the first clip's 1000 ms completes it, and the same player then moves on to
        // the second.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(DataSource.toDataSource(second), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.getState());
        // Only one player is created in all, so the queue reuses it rather than making a player
        // per URL.
        assertEquals(1, players.size());
    }

    @Test
    public void systemIntentsReachOtherApps() {
        start();
        String link = "https://mr.example/help";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "com.android.browser.BrowserActivity";
        // Registers an activity for the view intent so that the link resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
        assertEquals("success", page.openSystemBrowser(link));
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(link), intent.getData());

        assertEquals("success", page.openDial("4008001234"));
        intent = nextStarted();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals(Uri.parse("tel:4008001234"), intent.getData());

        assertEquals("success", page.openMail("shop@mr.example", "对账单", "本月对账单", "选择邮件应用"));
        intent = nextStarted();
        // Mail goes through a chooser titled by the last argument, which wraps a SENDTO intent to
        // the mailto address.
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        assertEquals("选择邮件应用", intent.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent mail = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:shop@mr.example"), mail.getData());

        assertEquals("success", page.copyTextToSysClipboard("订单号 20240001"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("订单号 20240001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertEquals("success", page.sendMsgByApp("com.whatsapp", "您的订单已完成"));
        intent = nextStarted();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.whatsapp", intent.getPackage());
        assertEquals("您的订单已完成", intent.getStringExtra(Intent.EXTRA_TEXT));
        // A second package still answers success but starts no activity.
        assertEquals("success", page.sendMsgByApp("com.example.chat", "您的订单已完成"));
        assertNull(nextStarted());
    }

    @Test
    public void permissionDeniedForGoodExplainsAndOpensAppSettings() {
        start();
        // On start the page asks for the camera first, together with the Bluetooth connect and
        // scan permissions.
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(Manifest.permission.CAMERA, asked.get(0));
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)));
        answerPermissionRequest(false);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您已拒绝相机权限，请到系统设置中开启", shadowOf(dialog).getMessage().toString());
        // Pressing the positive button opens this app's details page in system settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(Uri.fromParts("package", "com.fentalio.dqt", null), intent.getData());
    }
}
