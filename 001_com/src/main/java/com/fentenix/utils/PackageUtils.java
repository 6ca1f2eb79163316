/*
 * Checks whether a package is installed by scanning the installed-package list. On Android 6.0 and
 * later it reports every package as installed without looking.
 */
package com.fentenix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fentenix.log.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description apk 安装包 辅助
 */
public class PackageUtils {

    /**
     * 查询某个APK是否安装
     *
     * @param packageName 包名
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }

        // From API 23 the list is never queried, so even an absent package gives true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger2.info("AppUtil", "android6.0 Place the order directly....");
            return true;
        }
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (null != pinfo) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        // Needs an exact package-name match, and a null context gives false on every API level.
        return pName.contains(packageName);
    }
}
