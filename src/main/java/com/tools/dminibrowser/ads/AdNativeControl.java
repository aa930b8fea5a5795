/*
 * Describes native ad placements, each with a name, a control key, a position and a height. Switch
 * state and AdNetwork use the same hex-parsed remote value as the full-screen placements. Every
 * load and display method is empty, so this enum only answers switch queries and reports fixed
 * load states. It also receives child-change events from a ViewGroup and ignores both kinds.
 */
package com.tools.dminibrowser.ads;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bestgo.adsplugin.ads.AdAppHelper;
import com.bestgo.adsplugin.ads.listener.ShowFullAdCallback;
import com.facebook.FacebookSdk;

import app.core.AdNetwork;

public enum AdNativeControl implements AdInterface, ViewGroup.OnHierarchyChangeListener {

    /**
     * Every constant has an empty control key, so isAdSwitch returns false and getAdNetWork builds
     * an AdNetwork from 0 for each of them.
     */
    HomeSearchActivityNative("HomeSearchActivityNative", "",0,180, false),
    MultiTabActivityNative("MultiTabActivityNative", "",1,80, false),
    AddUrlAdapterNative("AddUrlAdapterNative", "",0,180, false),
    AddFavoriteNative("AddFavoriteNative", "",0,180, false),
    WeatherActivityNative("WeatherActivityNative", "",0,180, false),
    WebViewNative("WebViewNative", "",1,80, false),
    HomePageNative("HomePageNative_New", "",0,180, false),
    GestureLockAdapterNative("GestureLockAdapterNative", "",0,180, false),
    DownloadBottomNative("下载页面底部native","",1,80,false),
    VideoPlayNative("视频播放界面底部native","",1,80,false),
    ProtectNative("保护页面底部native","",1,80,false);

    String mAdSwitch;
    String mAdName;
    Boolean mIsDebug;
    Integer mPosition;
    Integer mHeight;
    View.OnTouchListener mListener;

    @Override
    public int getAdNetworkType(String designCode) {
        if (TextUtils.isEmpty(designCode)) return 0;
        // A missing remote value falls back to "ffffff", which is non-zero. An unparsable value
        // becomes 0xFFFF. Only a value that parses to zero switches the key off.
        String ctrlValue = AdAppHelper.getInstance(FacebookSdk.getApplicationContext()).getCustomCtrlValue(designCode, "ffffff");
        int network = 0xFFFF;
        try {
            network = Integer.parseInt(ctrlValue, 16);
        } catch (Exception ex) {
            network = 0xFFFF;
        }
        return network;
    }

    @Override
    public boolean isAdSwitchOn(String switchValue) {
        if (TextUtils.isEmpty(switchValue)) {
            return false;
        }
        int network = getAdNetworkType(switchValue);
        return network != 0;
    }

    AdNativeControl(String adName, String adSwitch, Integer position, Integer height, Boolean debug) {
        this.mAdName = adName;
        this.mAdSwitch = adSwitch;
        this.mPosition = position;
        this.mHeight = height;
        // mIsDebug is false whatever debug is passed, so the debug branches never return early.
        this.mIsDebug = false;
    }

    @Override
    public boolean isAdSwitch() {
        if (mIsDebug) return true;
        return isAdSwitchOn(mAdSwitch);
    }

    @Override
    public AdNetwork getAdNetWork() {
        if (mIsDebug) return AdNetwork.DEBUG;
        return new AdNetwork(getAdNetworkType(mAdSwitch));
    }

    @Override
    public View getNativeView() {
        return null;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }

    /**
     * These results are fixed and never ask the SDK: the loose check is always true and the strict
     * one always false, whatever the switch state.
     */
    @Override
    public boolean isAdLoadedNonStrict() {
        return true;
    }

    @Override
    public boolean isAdLoadedStrict() {
        return false;
    }

    @Override
    public void loadAd() {

    }

    @Deprecated
    @Override
    public void showFullAd(ShowFullAdCallback callback ) {

    }

    @Deprecated
    @Override
    public void showAd() {

    }

    @Override
    public void showAd(ViewGroup viewGroup, View.OnTouchListener listener) {
    }

}
