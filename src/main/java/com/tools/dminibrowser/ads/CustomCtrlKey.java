/*
 * Holds the names of remote control keys as string constants. Each value is the key that is looked
 * up, not the setting itself.
 */
package com.tools.dminibrowser.ads;

/**
 * 配置阈值开关
 */
public class CustomCtrlKey {

    public static final String FULL_AD_SWITCH = "full_ad_switch_new";//是否插页广告开关
    /**
     * Banner广告开关
     */
    public final static String BANNER_AD = "banner_ad";

    public static final String IS_SHOW_8_NOTIFICATION = "is_show_8_notification";
    public static final String IS_SHOW_12_NOTIFICATION = "is_show_12_notification";
    public static final String IS_SHOW_20_NOTIFICATION = "is_show_20_notification";

    /**
     * 第二次全屏返回时间
     */
    public static final String SECOND_FULL_TIME = "second_full_time";
}
