/*
 * Robolectric tests that drive the device page's activity through its signature dialog, the web
 * page's file chooser, saving of base64 and long-pressed images, and the update dialog. They check
 * what reaches the page as JavaScript and what lands in storage or MediaStore. Each test calls
 * start() from the base class first, then acts through the page bridge, dialogs, view shadows or
 * reflection, and advances the main looper because results are posted to it. Network work goes to
 * local servers: QiniuHost.install() sets up an upload server that records files by key, and one
 * test serves an image over loopback. waitFor mixes real sleeps with looper idling so that worker
 * threads and posted callbacks can both progress.
 */
package com.fentalio.dqt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalio.dqt.activity.MainActivity;
import com.fentalio.dqt.host.Host;
import com.fentalio.dqt.host.QiniuHost;
import com.fentalio.dqt.host.ShadowQiniuConfigurationBuilder;
import com.fentalio.utils.PreferencesUtils;
import com.fentalio.widget.HandWriteView;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.utils.DoubleUtils;
import com.qiniu.standin.QiniuUploadServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Signature upload, the page's file chooser, saving images, long press, update dialog. */
@Config(instrumentedPackages = "com.qiniu.android.storage", shadows = {ShadowQiniuConfigurationBuilder.class, SignatureImageTest.ShadowScaledWebView.class})
public class SignatureImageTest extends DevicePageTestBase {

    // Loopback server for the long-press download test only; it stays null elsewhere, which is why
    // tearDown checks it before stopping.
    private HttpServer imageServer;

    /** The device's web engine reports the page scale (Robolectric's WebView has no engine and says 0). */
    @Implements(WebView.class)
    public static class ShadowScaledWebView extends ShadowWebView {
        /**
         * Returns the display density, which the capture test multiplies by the page height; for
         * example, a density of 2.0 would turn 2500 CSS px into 5000 pixels.
         */
        @Implementation
        protected float getScale() {
            return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        }
    }

    // Runs after every test: removes the upload host, stops the image server with no delay, and
    // tears Glide down so its cached state does not reach the next test.
    @After
    public void tearDown() throws Exception {
        QiniuHost.uninstall();
        if (imageServer != null) imageServer.stop(0);
        com.bumptech.glide.Glide.tearDown();
    }

    // ---------- helpers ----------

    private void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs each task posted or delayed up to that
        // point; it does not wait for other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Each round sleeps 40 ms of real time for background threads and then idles 40 ms of looper
    // time, so 1500 rounds come to 60 s at most. The final assert fails with "timed out" if the
    // condition still does not hold.
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) { // up to a minute: class loading is slow here
            Thread.sleep(40);
            idleFor(40);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private String toast() {
        // Idles 300 ms first so that a toast the action posted has been shown before its text is
        // read.
        idleFor(300);
        return ShadowToast.getTextOfLatestToast();
    }

    /** An upload token of the form the SDK accepts: access key, signature, encoded policy. */
    private static String token() {
        // The deadline is a Unix time in seconds. The policy is base64-encoded URL-safe with no
        // line breaks, and the access-key and signature parts are fixed text.
        String policy = "{\"scope\":\"sign\",\"deadline\":4102444800}";
        return "ak:sig:" + Base64.encodeToString(policy.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    private static void draw(View view) {
        // Draws one stroke through four points, enough for the view to register a signature.
        float[][] points = {{40, 40}, {120, 90}, {200, 60}, {260, 140}};
        for (int i = 0; i < points.length; i++) {
            // Point 0 gives DOWN, point 3 gives UP, and points 1 and 2 give MOVE. Event times run
            // 0, 10, 20, 30 ms.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(0, i * 10, action, points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(event);
            // MotionEvent.obtain draws from a pool, so each event is recycled once dispatched.
            event.recycle();
        }
    }

    private Dialog openSignDialog(String token) {
        // Asks the page bridge to open the sign dialog, then runs the posted work so the dialog
        // exists before it is fetched as the newest one.
        page.goSign(token);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid red fill lets the tests check pixel colour after a round trip; PNG is lossless,
        // so the quality of 100 has no effect.
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void assertImage(byte[] data) {
        // Checks only that the bytes decode, since BitmapFactory returns null for data it cannot
        // read.
        assertNotNull("not an image", BitmapFactory.decodeByteArray(data, 0, data.length));
    }

    // ---------- signature ----------

    @Test
    public void signatureIsUploadedAsJpegUnderOneKeyAndTheKeyReachesThePage() throws Exception {
        start();
        QiniuUploadServer server = QiniuHost.install();
        Dialog dialog = openSignDialog(token());
        draw(dialog.findViewById(R.id.hwv_sign));
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Polls until the dialog closes; by then the uploaded file and the JavaScript call are
        // expected.
        waitFor(() -> !dialog.isShowing());

        assertEquals(1, server.getFiles().size());
        String key = server.getFiles().keySet().iterator().next();
        // The key must be exactly 32 lowercase hex characters followed by ".jpg".
        assertTrue(key, key.matches("[0-9a-f]{32}\\.jpg"));
        byte[] jpeg = server.getFiles().get(key);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the drawing was encoded as JPEG rather
        // than PNG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertImage(jpeg);
        // The page receives the uploaded key as the second argument, after "android".
        assertEquals("customerSignature(\"android\", \"" + key + "\")", lastJs());
    }

    @Test
    public void emptyConfirmResignAndCloseKeepThePageUninformed() {
        start();
        Dialog dialog = openSignDialog(token());
        HandWriteView sign = dialog.findViewById(R.id.hwv_sign);
        // Recorded before any action, so the final check proves that no call reached the page.
        String before = lastJs();

        dialog.findViewById(R.id.tv_confirm).performClick();
        // Confirming with nothing drawn shows the message and leaves the dialog open.
        assertEquals("您没有签名~", toast());
        assertTrue(dialog.isShowing());

        draw(sign);
        assertTrue(sign.isSign());
        // Resign clears the drawn state, so the following confirm must refuse again.
        dialog.findViewById(R.id.tv_resign).performClick();
        assertFalse(sign.isSign());
        // Resetting ensures that this check cannot pass on the toast from the first refusal.
        ShadowToast.reset();
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals("您没有签名~", toast());

        dialog.findViewById(R.id.tv_close).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(before, lastJs());
    }

    @Test
    public void failedUploadReachesThePageWithTheMessage() throws Exception {
        start();
        // Stopping the server right after install leaves the upload address refusing connections.
        QiniuHost.install().stop(); // the service does not answer
        Dialog dialog = openSignDialog(token());
        draw(dialog.findViewById(R.id.hwv_sign));
        dialog.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> !dialog.isShowing());

        String js = lastJs();
        // The failure call has an empty key and a message, with the exact spacing `"" ,` the page
        // receives. The message includes the loopback address it tried.
        assertTrue(js, js.startsWith("customerSignature(\"android\",\"\" ,\"上传失败,"));
        assertTrue(js, js.contains("127.0.0.1"));
    }

    // ---------- the page's file chooser ----------

    /** The selector ignores a call within 600 ms of its last one (a static time that outlives a test). */
    private void pastDoubleClickGuard() {
        // Zeroes the selector's static timestamp and then advances 1000 ms, which is past the 600
        // ms window.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        idleFor(1000);
    }

    /** The selector the activity started (the permission dialogs it starts are skipped), or null. */
    private Intent selectorIntent() {
        // Takes intents from nextStarted() until it returns null, returning the first one whose
        // component is the selector activity.
        for (Intent started; (started = nextStarted()) != null; ) {
            if (started.getComponent() != null && PictureSelectorSupporterActivity.class.getName()
                    .equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /** Runs the selector the activity started, once it lists the camera tile and the gallery's photos. */
    private Activity runSelector(int photos) throws InterruptedException {
        Intent intent = selectorIntent();
        assertNotNull("selector not started", intent);
        // Robolectric does not launch started activities itself, so the selector is built from the
        // captured intent.
        Activity selector = Robolectric.buildActivity(PictureSelectorSupporterActivity.class, intent).setup().get();
        RecyclerView grid = selector.findViewById(com.luck.picture.lib.R.id.recycler);
        // The grid counts the camera tile plus one tile per photo; two photos give 3 children.
        waitFor(() -> grid.getChildCount() == 1 + photos);
        return selector;
    }

    /** The user ticks the grid's photos and confirms. */
    private static void pick(Activity selector) {
        RecyclerView grid = selector.findViewById(com.luck.picture.lib.R.id.recycler);
        // Starts at index 1 to skip the camera tile at position 0.
        for (int i = 1; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).findViewById(com.luck.picture.lib.R.id.btnCheck).performClick();
        }
        selector.findViewById(com.luck.picture.lib.R.id.ps_complete_select).performClick();
    }

    /** A photo in the device's gallery, with what the media scanner records for it. */
    private Uri galleryPhoto(String name) throws Exception {
        // Inserts a JPEG row under DCIM/ and writes 5000 random bytes seeded with 1, so the
        // content is the same on every run. It then sets the type, size and 100x100 dimensions.
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        byte[] photo = new byte[5000];
        new java.util.Random(1).nextBytes(photo);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(photo);
        }
        ContentValues scanned = new ContentValues();
        scanned.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        scanned.put(MediaStore.MediaColumns.SIZE, photo.length);
        scanned.put(MediaStore.MediaColumns.WIDTH, 100);
        scanned.put(MediaStore.MediaColumns.HEIGHT, 100);
        resolver.update(uri, scanned, null, null);
        return uri;
    }

    @Test
    public void ljWebViewFileChooserAsksPermissionThenHandsThePickedUris() throws Exception {
        start();
        answerPermissionRequest(true); // the start's request
        Uri shop = galleryPhoto("shop.jpg");
        Uri receipt = galleryPhoto("receipt.jpg");
        pastDoubleClickGuard();
        WebView webView = Host.webView(activity);
        android.webkit.WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Uri[]> received = new ArrayList<>();

        chrome.onShowFileChooser(webView, received::add, null);
        // Opening the chooser first requests permissions with code 1002, READ_MEDIA_IMAGES among
        // them.
        assertEquals(1002, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_MEDIA_IMAGES));
        // No selector has started yet; the activity is still waiting on the permission answer.
        assertNull(selectorIntent());

        answerPermissionRequest(true);
        pick(runSelector(2));
        waitFor(() -> received.size() == 1);
        List<Uri> picked = Arrays.asList(received.get(0));
        assertEquals(2, picked.size());
        // Only membership is checked, so the order of the two Uris does not matter.
        assertTrue(picked.containsAll(Arrays.asList(shop, receipt)));

        // cancelled: the page gets null
        pastDoubleClickGuard();
        chrome.onShowFileChooser(webView, received::add, null);
        // Cancel delivers null as the chooser's result, which makes the received list 2 long.
        runSelector(2).findViewById(com.luck.picture.lib.R.id.ps_tv_cancel).performClick();
        idle();
        assertEquals(2, received.size());
        assertNull(received.get(1));

        // the selector answers with nothing picked: null and a message
        pastDoubleClickGuard();
        chrome.onShowFileChooser(webView, received::add, null);
        // The selector must have started, but its activity is not built here.
        assertNotNull(selectorIntent());
        // Calls the selector's result listener directly with an empty list, as a confirm with
        // nothing picked. The page gets null and the message.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>());
        assertEquals(3, received.size());
        assertNull(received.get(2));
        assertEquals("请先选择图片或视频", toast());
    }

    @Test
    public void cameraResultHandsTheFileUriToTheOldChooser() {
        start();
        answerPermissionRequest(true);
        List<Uri> received = new ArrayList<>();
        // The single-Uri chooser callback form is used; the cast picks the smtt ValueCallback type
        // the method takes.
        activity.openFileChooserCallBack((com.tencent.smtt.sdk.ValueCallback<Uri>) received::add, "image/*");
        assertEquals(1002, shadowOf(activity).getLastRequestedPermission().requestCode);

        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/cam 1.jpg");
        // onActivityResult is called through reflection with the camera request code and a
        // "result" extra holding the file path.
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult",
                ClassParameter.from(int.class, activity.REQUEST_CAMERA_CODE), ClassParameter.from(int.class, android.app.Activity.RESULT_OK),
                ClassParameter.from(Intent.class, new Intent().putExtra("result", photo.getPath())));
        assertEquals(Arrays.asList(Uri.parse("file://" + photo.getPath())), received);
    }

    @Test
    public void agentWebFileChooserOpensTheSelectorAndHandsTheUris() throws Exception {
        // Set before start() so the activity starts with this web view choice.
        PreferencesUtils.getInstance().commitString("DefaultWebView", "agentWeb");
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO); // granted before
        start();
        Uri photo = galleryPhoto("card.jpg");
        pastDoubleClickGuard();
        WebView webView = Host.webView(activity);
        List<Uri[]> received = new ArrayList<>();
        // With both permissions granted beforehand, the chooser leads straight to the selector and
        // no permission request is answered.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, received::add, null);

        pick(runSelector(1));
        waitFor(() -> received.size() == 1);
        assertArrayEquals(new Uri[]{photo}, received.get(0));
    }

    // ---------- saving a base64 image ----------

    @Test
    public void base64ImagesAreWrittenUnderDcimAndScanned() throws Exception {
        start();
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs(); // the device's camera folder
        byte[] image = png(30, 20);
        // Encoded with NO_WRAP, so the string has no line breaks.
        String base64 = Base64.encodeToString(image, Base64.NO_WRAP);

        // The name "shop 12:30.png" is saved as "shop1230.png", with its space and colon dropped.
        page.saveImageToAlbumByBase64("shop 12:30.png", base64);
        File saved = new File(dcim, "shop1230.png");
        assertTrue(saved.exists());
        assertImage(java.nio.file.Files.readAllBytes(saved.toPath()));
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.parse("file://" + saved.getPath()), scan.getData());
        assertEquals("保存成功", toast());

        // the page downloads a data URL: onImageSave names it by the time
        shadowOf(webView()).getDownloadListener().onDownloadStart(
                "data:image/png;base64," + base64, "ua", "", "image/png", image.length);
        // A file named with 14 digits and ".jpg" must appear; the PNG data saved under that name
        // still has to decode.
        File[] files = dcim.listFiles((dir, name) -> name.matches("\\d{14}\\.jpg"));
        assertEquals(1, files.length);
        assertImage(java.nio.file.Files.readAllBytes(files[0].toPath()));

        ShadowToast.reset();
        // An empty base64 string is refused with a message, and no file is written.
        page.saveImageToAlbumByBase64("x.png", "");
        assertEquals("参数为空，保存图片失败", toast());
    }

    private WebView webView() {
        return Host.webView(activity);
    }

    // ---------- long press ----------

    /** The one picture the app put into the gallery (MediaStore), checked and read back. */
    private Bitmap galleryPicture() throws Exception {
        // Expects exactly one image row in MediaStore, so each test must leave only the app's one
        // saved picture.
        ContentResolver resolver = activity.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = resolver.query(images, new String[]{MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            // Column indexes follow the projection: 0 is _ID, 1 is DISPLAY_NAME, 2 is
            // RELATIVE_PATH.
            assertTrue(cursor.getString(1), cursor.getString(1).matches("webview_capture_\\d+\\.png"));
            assertTrue(cursor.getString(2), cursor.getString(2).startsWith("Pictures/WebViewCaptures"));
            // Builds the row's content Uri from its _ID and decodes the stored bytes.
            try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(images, cursor.getLong(0)))) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** A long press as the web engine reports it to the view's long-click listener. */
    private boolean longPress() {
        // Calls the listener registered on the WebView; it returns true when the press was
        // handled.
        return shadowOf(webView()).getOnLongClickListener().onLongClick(webView());
    }

    @Test
    public void longPressOnAnImageDownloadsItIntoTheGallery() throws Exception {
        byte[] image = png(40, 40);
        // Port 0 lets the system choose a free port, read back below through getAddress(), and a
        // backlog of 0 uses the default.
        imageServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        imageServer.createContext("/logo.png", exchange -> {
            // The content length is the PNG's exact size, and closing the exchange ends the
            // response.
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        imageServer.start();
        start();
        // The view reports an image hit at the server's URL, which makes the long press offer a
        // download.
        shadowOf(webView()).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.IMAGE_TYPE,
                "http://127.0.0.1:" + imageServer.getAddress().getPort() + "/logo.png"));

        assertTrue(longPress());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("要保存这张图片到相册吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls until the success toast appears, since the download and save are not finished when
        // the dialog closes.
        waitFor(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        Bitmap saved = galleryPicture();
        // A width of 40 and red at the centre show that the served image was saved, not a page
        // capture.
        assertEquals(40, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(20, 20));
    }

    @Test
    public void longPressElsewhereCapturesThePageInChunksAndRestoresTheView() throws Exception {
        start();
        // Reaches the smtt WebView inside the activity's showWV field through reflection.
        com.tencent.smtt.sdk.WebView x5 = ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.getField(activity, "showWV"), "getWebView");
        int width = x5.getWidth();
        int height = x5.getHeight();
        assertTrue(width > 0 && height > 0);
        // Enabled so the test can see it hidden during the capture and restored afterwards.
        x5.setVerticalScrollBarEnabled(true);
        shadowOf(webView()).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.UNKNOWN_TYPE, null));

        assertTrue(longPress());
        // the page answers the height query: 2500 CSS px, three chunks
        shadowOf(webView()).getLastEvaluatedJavascriptCallback().onReceiveValue("\"2500\"");
        idle();
        // The expected bitmap height is 2500 times the view's scale, truncated to int; a scale of
        // 1.5 gives 3750.
        int captured = (int) (2500 * x5.getScale());
        AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("长图预览", shadowOf(preview).getTitle().toString());
        assertFalse(x5.isVerticalScrollBarEnabled()); // hidden while capturing
        preview.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming saves the capture, and idling 600 ms lets the posted steps finish.
        idleFor(600);

        Bitmap saved = galleryPicture();
        // The capture spans the view's width and the page's full scaled height, while the view
        // keeps the size it had before.
        assertEquals(width, saved.getWidth());
        assertEquals(captured, saved.getHeight());
        assertEquals(width, x5.getWidth());
        assertEquals(height, x5.getHeight());
        assertTrue(x5.isVerticalScrollBarEnabled());
        // The capturing flag is cleared after a successful save.
        assertFalse((Boolean) ReflectionHelpers.getField(activity, "isWebViewCapturing"));

        // a page that reports no height: no bitmap can be made, the message shows and the view is back
        assertTrue(longPress());
        shadowOf(webView()).getLastEvaluatedJavascriptCallback().onReceiveValue("\"0\"");
        idleFor(600);
        // A height of 0 ends in a message starting "截图失败：" while the view's height, scrollbar and
        // capturing flag are restored.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("截图失败："));
        assertEquals(height, x5.getHeight());
        assertTrue(x5.isVerticalScrollBarEnabled());
        assertFalse((Boolean) ReflectionHelpers.getField(activity, "isWebViewCapturing"));
    }

    // ---------- update dialog ----------

    @Test
    public void updateShowsTheMessageAndBothButtonsCloseAndClearDownloading() {
        start();
        // Fetches the object the activity exposed to the page under that name; update() is called
        // on it directly.
        MainActivity.JsObject printer = (MainActivity.JsObject) Host.bridge(activity, "sunmiPrint");
        int[] buttons = {R.id.tv_cancel, R.id.tv_confirm};
        // Runs once for cancel and once for confirm. Each pass opens a new dialog, checks that
        // update set bDownloading, and requires that button to close the dialog and clear the
        // flag.
        for (int button : buttons) {
            printer.update("发现新版本 1.0.3");
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("发现新版本 1.0.3", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
            assertTrue((Boolean) ReflectionHelpers.getField(activity, "bDownloading"));
            dialog.findViewById(button).performClick();
            idle();
            assertFalse(dialog.isShowing());
            assertFalse((Boolean) ReflectionHelpers.getField(activity, "bDownloading"));
        }
    }
}
