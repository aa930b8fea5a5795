/*
 * Named getters and setters over app-wide preference keys. Each call fetches the shared PrefsStore
 * singleton and reads or writes one key. Readers fall back to a fixed value when the key was never
 * written, so a fresh install gets defaults rather than errors. Writes go through PrefsStore,
 * which applies them asynchronously.
 */
package app.core;

import android.content.Context;

public class AppPrefs {
    /**
     * These strings are the stored names, so renaming one leaves values already saved under the
     * old name unread.
     */
    public static final String INTO_APP_COUNT = "into_app_count";
    public static final String TIME_SHORT_CUT_BADGE = "time_short_cut_badge";
    public static final String KEY_VPN_LIST = "vpn_list_key";
    public static final String KEY_VPN_GLOBAL_MODE = "vpn_global_mode";
    public static final String KEY_VPN_LAST_USED_NODE = "vpn_last_used_node";
    public static final String DIS_COUNT_SKU = "dis_count_sku";
    public static final String FIRST_OPEN_TIME = "first_open_time";
    public static final String IS_FORBIDDEN_SCREENSHOT = "is_forbidden_screenshot";
    public static final String IS_BLOCK_AD = "is_block_ad";
    public static final String IS_USE_NEW_LOCK = "is_use_new_lock";

    public static final String VIP_PURCHASE_TIME = "vip_purchase_time";
    public static final String VIP_SKU = "vip_sku";
    public static final String IS_VIP = "is_vip";


    public static boolean isPremiumAvailable(Context context) {
        return true;
    }

    public static int getIntoAppCount(Context context) {
        // Returns 0 before the first setIntoAppCount.
        return PrefsStore.getInstance(context).getInt(INTO_APP_COUNT, 0);
    }

    public static void setIntoAppCount(Context context, int count) {
        PrefsStore.getInstance(context).putInt(INTO_APP_COUNT, count);
    }


    public static void setTimeShortCutBadge(Context context, long time) {
        PrefsStore.getInstance(context).putLong(TIME_SHORT_CUT_BADGE, time);
    }

    public static void setVip(Context context, boolean vip) {
        PrefsStore.getInstance(context).putBoolean(IS_VIP, vip);
    }

    public static String getVpnList(Context context) {
        // Returns an empty string when no list was saved, so callers should treat "" as no list.
        return PrefsStore.getInstance(context).getString(KEY_VPN_LIST, "");
    }

    public static void setVpnList(Context context, String vpnList) {
        PrefsStore.getInstance(context).putString(KEY_VPN_LIST, vpnList);
    }

    public static boolean isVpnGlobalMode(Context context) {
        // Defaults to true, so global mode stays on until false is stored.
        return PrefsStore.getInstance(context).getBoolean(KEY_VPN_GLOBAL_MODE, true);
    }

    public static String getVpnLastUsedNode(Context context) {
        return PrefsStore.getInstance(context).getString(KEY_VPN_LAST_USED_NODE, "");
    }

    public static void setVpnLastUsedNode(Context context, String vpnLastUsedNode) {
        PrefsStore.getInstance(context).putString(KEY_VPN_LAST_USED_NODE, vpnLastUsedNode);
    }

    public static String getDisCountSku(Context context) {
        // Returns "" when no SKU was stored.
        return PrefsStore.getInstance(context).getStringOrEmpty(DIS_COUNT_SKU);
    }


    public static void setFirstOpenTime(Context context, long openTime) {
        PrefsStore.getInstance(context).putLong(FIRST_OPEN_TIME, openTime);
    }

    public static long getFirstOpenTime(Context context) {
        // Returns -1 when never set, which keeps "not recorded" apart from a real time of 0.
        return PrefsStore.getInstance(context).getLongOrMissing(FIRST_OPEN_TIME);
    }


    public static boolean isForbiddenScreenshot(Context context) {
        return PrefsStore.getInstance(context).getBoolean(IS_FORBIDDEN_SCREENSHOT, false);
    }

    public static void setBlockAd(Context context, boolean isBlockAd) {
        PrefsStore.getInstance(context).putBoolean(IS_BLOCK_AD, isBlockAd);
    }

    public static boolean isUseNewLock(Context context) {
        // Returns false when the key has never been written.
        return PrefsStore.getInstance(context).getBooleanOrFalse(IS_USE_NEW_LOCK);
    }

    public static long getVipPurchaseTime(Context context) {
        // Returns 0 when no purchase time is stored.
        return PrefsStore.getInstance(context).getLong(VIP_PURCHASE_TIME, 0L);
    }

    public static void setVipPurchaseTime(Context context, long vipPurchaseTime) {
        PrefsStore.getInstance(context).putLong(VIP_PURCHASE_TIME, vipPurchaseTime);
    }

    public static String getVipSku(Context context) {
        return PrefsStore.getInstance(context).getStringOrEmpty(VIP_SKU);
    }

    public static void setVipSku(Context context, String vipSku) {
        PrefsStore.getInstance(context).putString(VIP_SKU, vipSku);
    }
}
