/*
 * Checks the two external-storage permissions against the activity and asks the system only for
 * those not yet granted, in one request with code 100. The result comes back to the activity's
 * onRequestPermissionsResult, where that code identifies it.
 */
package com.norvania.cinema.tool;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动时申请读写存储卡权限（图片缓存、拍照裁剪用）。定位、相机、电话由各页面在用到时自己申请。
 */
public class PermissionsUtil {

    private static final int REQUEST_CODE = 100;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static void checkAndRequestPermissions(Activity activity) {
        List<String> needed = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        // When both are already granted, no dialog is shown and no result callback fires.
        if (!needed.isEmpty()) {
            ActivityCompat.requestPermissions(activity, needed.toArray(new String[needed.size()]), REQUEST_CODE);
        }
    }
}
