/*
 * Turns an array of permission request results into a single callback: constructing a subclass
 * reports at once whether every entry equals PackageManager.PERMISSION_GRANTED.
 */
package com.monitor.utils;

import android.content.pm.PackageManager;

public abstract class PermissionUtil {
    private int[] grantResults;


    public PermissionUtil(int[] grantResults) {
        this.grantResults = grantResults;
        verifyPermissions();
    }

    private void verifyPermissions() {
        // An empty results array counts as denied, so the callback gets false instead of the
        // vacuous true the loop would give.
        if (grantResults.length < 1) {
            permission(false);// 没有获取到权限
            return;
        }
        // Calls back once: false at the first denied entry, else true.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                permission(false);
                return;
            }
        }
        permission(true);
    }

    public abstract void permission(boolean isAllGranted);
}
