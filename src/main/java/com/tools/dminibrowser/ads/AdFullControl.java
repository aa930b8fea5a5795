/*
 * Controls full-screen ads per placement, where each constant pairs a name used in logs and
 * display calls with a remote control key. A placement counts as on when its key's remote value,
 * read through AdAppHelper and parsed as hexadecimal, is non-zero. That same number becomes the
 * AdNetwork used for loading and showing.
 */
package com.tools.dminibrowser.ads;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bestgo.adsplugin.ads.AdAppHelper;
import com.bestgo.adsplugin.ads.listener.ShowFullAdCallback;
import com.facebook.FacebookSdk;

import app.core.Analytics;
import app.core.AdNetwork;

public enum AdFullControl implements AdInterface {
    /**
     * An empty key keeps this placement off, because getAdNetworkType returns 0 for it.
     */
    ExitVPNFull("退出vpn全屏", "",false),//后端没有值
    ExitVIPFull("退出vip全屏", "exit_vip_full",false),

    VPNConnectedFullAd("VPN链接后全屏","vpn_connected_full_ad_switch",false),//vpn连接后全屏开关
    ;
    String mAdSwitch;
    String mAdName;
    Boolean mIsDebug;


    @Override
    public int getAdNetworkType(String designCode) {
        if (TextUtils.isEmpty(designCode)) return 0;
        // The default "ffffff" parses to 16777215, so a key with no remote value counts as on. A
        // value that fails to parse becomes 0xFFFF (65535), which is also on. Only a value that
        // parses to 0, such as "0" or "00", turns the placement off.
        String ctrlValue = AdAppHelper.getInstance(FacebookSdk.getApplicationContext()).getCustomCtrlValue(designCode, "ffffff");
        int network = 0xFFFF;
        try {
            network = Integer.parseInt(ctrlValue, 16);
        } catch (Exception ex) {
            network = 0xFFFF;
        }
        return network;
    }


    AdFullControl(String adName,String adSwitch, boolean debug) {
        this.mAdName = adName;
        this.mAdSwitch = adSwitch;
        // mIsDebug is false whatever debug is passed, so isAdSwitch and getAdNetWork always go to
        // the remote value.
        this.mIsDebug = false;
    }

    @Override
    public boolean isAdSwitch() {
        if (mIsDebug) {
            return true;
        }
        return isAdSwitchOn(mAdSwitch);
    }

    @Override
    public boolean isAdSwitchOn(String switchValue) {
        if (TextUtils.isEmpty(switchValue)) {
            return false;
        }
        int network = getAdNetworkType(switchValue);
        return network != 0;
    }

    //非严格控制
    @Override
    public boolean isAdLoadedNonStrict() {
        // A placement that is switched off reports loaded here, which makes loadAd skip it; the
        // strict check below reports not loaded instead.
        if (!isAdSwitch()) {
            return true;
        }
        return AdAppHelper.getInstance(FacebookSdk.getApplicationContext()).isFullAdLoaded(getAdNetWork());
    }

    //严格控制
    @Override
    public boolean isAdLoadedStrict() {
        if (!isAdSwitch()) {
            return false;
        }
        return AdAppHelper.getInstance(FacebookSdk.getApplicationContext()).isFullAdLoaded(getAdNetWork());
    }

    @Override
    public void loadAd() {
        // A new interstitial is requested only when the placement is on and no full-screen ad is
        // loaded for its network.
        if (!isAdLoadedNonStrict()) {
            AdAppHelper.getInstance(FacebookSdk.getApplicationContext()).loadNewInterstitial(getAdNetWork());
        }
    }

    @Override
    public void showFullAd(ShowFullAdCallback showCallback) {
        // When the placement is off, the skip is logged under the placement name and the callback
        // receives finish(false), so no ad is attempted.
        if (!isAdSwitch()) {
            Analytics.getInstance(FacebookSdk.getApplicationContext()).logEvent("AdFullControl_关_" + mAdName, "AdFullControl_关_" + mAdName);
            if (showCallback != null) {
                showCallback.finish(false);
            }
            return;
        }
        isAdLoadedStrict();
        // This call passes the placement name and callback but no AdNetwork, unlike showAd below.
        AdAppHelper.getInstance(FacebookSdk.getApplicationContext()).showFullAd(mAdName, showCallback);
    }

    @Override
    public void showAd() {
        if (!isAdSwitch()) {
            return;
        }
        isAdLoadedStrict();
        AdAppHelper.getInstance(FacebookSdk.getApplicationContext()).showFullAd(getAdNetWork(), mAdName);
    }

    @Override
    public AdNetwork getAdNetWork() {
        if (mIsDebug) return AdNetwork.DEBUG;
        return new AdNetwork(getAdNetworkType(mAdSwitch));
    }

    /**
     * Full-screen placements have no container display, so this method does nothing.
     */
    @Deprecated
    @Override
    public void showAd(ViewGroup viewGroup, View.OnTouchListener listener) {
    }

    @Deprecated
    @Override
    public View getNativeView() {
        return null;
    }
}
