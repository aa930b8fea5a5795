/*
 * Defines the common contract for ad placements. It covers switch checks against remote control
 * keys, loose and strict loaded checks, loading, full-screen and in-container display, and the
 * AdNetwork chosen from the remote value.
 */
package com.tools.dminibrowser.ads;

import android.view.View;
import android.view.ViewGroup;

import com.bestgo.adsplugin.ads.listener.ShowFullAdCallback;

import app.core.AdNetwork;

public interface AdInterface {

    /**
     * 广告开关是否开启及广告平台开启
     */
    boolean isAdSwitch();

    /**
     * designCode广告开关是否开启及广告平台开启
     */
    boolean isAdSwitchOn(String switchValue);

    /**
     * 广告加载状态（非严格）
     */
    boolean isAdLoadedNonStrict();
    /**
     * 广告加载状态（严格）
     */
    boolean isAdLoadedStrict();

    /**
     * 程序主动获取广告
     */
    void loadAd();

    /**
     * 展示全屏广告，结果通过回调返回
     */
    void showFullAd(ShowFullAdCallback callback);

    /**
     * 展示广告
     */
    void showAd();

    /**
     * 在给定容器中展示广告
     */
    void showAd(final ViewGroup group, View.OnTouchListener listener);

    /**
     * 原生广告view
     */
    View getNativeView();

    /**
     * 当前使用的广告平台
     */
    AdNetwork getAdNetWork();

    /**
     * Turns a control key into a network number. Both implementations here return 0 for an empty
     * key, and isAdSwitchOn treats 0 as off.
     */
    int getAdNetworkType(String designCode);
}
