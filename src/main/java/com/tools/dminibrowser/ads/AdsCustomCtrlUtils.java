/*
 * Reads a remote on/off key through AdAppHelper and logs the key, plus a second event when it is
 * open.
 */
package com.tools.dminibrowser.ads;

import android.content.Context;
import android.text.TextUtils;

import com.bestgo.adsplugin.ads.AdAppHelper;

import app.core.Analytics;

public class AdsCustomCtrlUtils {

    /**
     * 全屏新开关   1：打开
     */
    public static boolean fullSwitchIsOpen(Context context, String customKey) {
        Analytics.logKey(customKey);
        boolean isOpen = false;
        String result = AdAppHelper.getInstance(context.getApplicationContext()).getCustomCtrlValue(customKey, "0");
        // Only the exact string "1" counts as open. A missing value defaults to "0", so it is
        // closed, and values such as "true" or " 1" are closed too.
        if (!TextUtils.isEmpty(result) && result.equals("1")) {
            isOpen = true;
            Analytics.log("打开switch", customKey);
        }
        return isOpen;
    }
}
