/*
 * Requests and checks external-storage permissions at runtime on Android 6.0 (API 23) and later,
 * treating earlier releases as granted at install time. requestNeedPermissions asks for write
 * access when it is missing; checkPermisson reports whether read access is held.
 */
package com.brivirix.wa5.sdk.common.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    private PermissionUtils() {
        // Throwing here blocks instantiation even through reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestNeedPermissions(Activity context) {
        if(context == null){return;}
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final boolean[] logSign = {true, true};
            final List<String> grantPerMissions = new ArrayList<>();
            final List<String> permissions = new ArrayList<>();
            final String p1 = Manifest.permission.WRITE_EXTERNAL_STORAGE;

            if (context.checkSelfPermission(p1) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(p1);
                // logSign[0] ends false only when the permission is missing and the system says a
                // rationale should be shown.
                logSign[0] = context.shouldShowRequestPermissionRationale(p1);
                if (!logSign[0]){
                    logSign[0] = true;
                } else {
                    logSign[0] = false;
                }
            }

            if (!logSign[0]) {
                grantPerMissions.add("读取数据卡");
            }
            if (permissions.size()>0) {
                // The outcome arrives later in the activity's onRequestPermissionsResult with
                // request code 111; nothing is requested when the permission is already granted.
                context.requestPermissions(permissions.toArray(new String[permissions.size()]), 111);
            }
        }
    }


    //读取权限
    public static boolean checkPermisson(Activity activity){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {return true;}

        int selfPermission = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (selfPermission== PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            return  false;
        }
    }
}
