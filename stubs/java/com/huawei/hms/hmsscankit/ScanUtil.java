package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

/**
 * Stand-in for HMS Scan Kit's ScanUtil (the kit is not on Maven Central). The scanner is a
 * camera device: startScan starts the scanner screen for result on the given request code; it
 * answers with RESULT_OK and an HmsScan in the "SCAN_RESULT" extra.
 */
public class ScanUtil {

    public static final String ACTION_SCAN = "com.huawei.hms.hmsscankit.action.SCAN";
    public static final String RESULT = "SCAN_RESULT";
    public static final String EXTRA_SCAN_TYPES = "scanTypes";

    public static void startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        Intent intent = new Intent(ACTION_SCAN);
        intent.setPackage(activity.getPackageName());
        intent.putExtra(EXTRA_SCAN_TYPES, options == null ? 0 : options.scanTypes);
        activity.startActivityForResult(intent, requestCode);
    }
}
