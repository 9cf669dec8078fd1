/*
 * Decides whether a target screen may be opened and prepares the caller's Intent for it. With
 * indicator 1 it requires API level 14 or higher and an installed external package, and if the
 * package is missing it offers a dialog that starts UpdateService to fetch it. With any other
 * indicator it points the Intent at a class inside this app. It returns a message string when a
 * check fails and null when the caller may proceed.
 */
package com.allelia.sndsxx.filter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.UpdateService;

public class AuthFilter {

    private static final String LOG_TAG = AuthFilter.class.getName();

    /**
     * ICE_CREAM_SANDWICH is API level 14; anything lower fails the first check in check().
     */
    public static boolean isSDKSatisfied() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    public static boolean isEEInstalled(Context ctx, String packname) {
        boolean installed;
        PackageManager pm = ctx.getPackageManager();

        try {
            // The returned info is discarded; only whether NameNotFoundException is thrown decides
            // the result.
            pm.getPackageInfo(packname, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        Log.d(LOG_TAG, "com.allelia.snds.ee is installed: " + installed);
        return installed;
    }

    /**
     * The intent is changed in place and must not be null. With indicator 1, targetActivity is
     * used as an action string for the system to resolve; otherwise it is used as a class name in
     * ctx's package.
     */
    public static String check(final Context ctx, int filterIndicator, String targetActivity,
            Intent intent) {
        if (filterIndicator == 1) {
            if (!isSDKSatisfied()) {
                return "无法使用该功能：安卓系统版本低于4.0。";
            } else if (!isEEInstalled(ctx, "com.allelia.snds.ee")) {
                // The dialog does not block, so the failure message below is returned at once
                // while the dialog stays on screen. ctx must be able to host a dialog window.
                new AlertDialog.Builder(ctx).setTitle(R.string.app_name)
                        .setMessage("尚未安装办税通企业版，是否下载安装?").setIcon(0)
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Log.d(LOG_TAG, "Download EE");
                                Intent updateIntent = new Intent(ctx, UpdateService.class);
                                Bundle bundle = new Bundle();
                                // These three extras are the only data handed to UpdateService in
                                // the Intent.
                                bundle.putString("PACKAGE_NAME", "com.allelia.snds.ee");
                                bundle.putBoolean("PACKAGE_UPDATE_IS_SILENT", false);
                                bundle.putBoolean("PACKAGE_UPDATE_EVEN_NOTINSTALL",
                                        true);
                                updateIntent.putExtras(bundle);
                                ctx.startService(updateIntent);

                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Log.d(LOG_TAG, "Download EE canceled");
                            }
                        }).show();
                return "未安装办税通企业版。";
            }
            // This is reached only when both checks pass; the caller then starts the intent by its
            // action.
            intent.setAction(targetActivity);
        } else {
            intent.setClassName(ctx, targetActivity);

        }
        return null;
    }
}
