package com.fentalio.dqt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fentalio.dqt.activity.MainActivity;
import com.fentalio.dqt.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

/** Starts App and MainActivity as the device does and talks to the page bridge androidInterface. */
@RunWith(RobolectricTestRunner.class)
public abstract class DevicePageTestBase {

    protected Application app;
    protected MainActivity activity;
    protected MainActivity.JsInterface page;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Leaves the screen so the activity's log and memory tasks stop. */
    @After
    public void leave() {
        if (controller != null) {
            controller.pause().stop();
        }
    }

    protected void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    protected void start() {
        Host.install();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        page = (MainActivity.JsInterface) Host.bridge(activity, "androidInterface");
        while (nextStarted() != null) {
            // what the start itself opened (the location settings) is not under test
        }
    }

    /** The user answers the activity's pending permission request, as the system dialog does. */
    protected void answerPermissionRequest(boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) grant(request.requestedPermissions);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the activity last sent to the page, after its posted work ran. */
    protected String lastJs() {
        idle();
        return Host.lastJs(activity);
    }

    protected Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }
}
