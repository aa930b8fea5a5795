/*
 * Stand-in for the ad plugin (its ad networks and ad server can't be had here). No ad is ever
 * loaded or shown: a show with a callback finishes it with false. The custom control values are
 * the ad server's: none unless a test gives some, so the caller's default comes back.
 */
package com.bestgo.adsplugin.ads;

import android.content.Context;

import com.bestgo.adsplugin.ads.listener.ShowFullAdCallback;

import app.core.AdNetwork;

import java.util.HashMap;
import java.util.Map;

public class AdAppHelper {
    private static final AdAppHelper instance = new AdAppHelper();
    private final Map<String, String> customCtrlValues = new HashMap<>();

    public static AdAppHelper getInstance(Context context) {
        return instance;
    }

    /**
     * The value the ad server would hold for key; for tests.
     */
    public void setCustomCtrlValue(String key, String value) {
        customCtrlValues.put(key, value);
    }

    public String getCustomCtrlValue(String key, String defaultValue) {
        String value = customCtrlValues.get(key);
        return value == null ? defaultValue : value;
    }

    public boolean isFullAdLoaded(AdNetwork network) {
        return false;
    }

    public void loadNewInterstitial(AdNetwork network) {
    }

    public void showFullAd(String adName, ShowFullAdCallback callback) {
        if (callback != null) {
            callback.finish(false);
        }
    }

    public void showFullAd(AdNetwork network, String adName) {
    }
}
