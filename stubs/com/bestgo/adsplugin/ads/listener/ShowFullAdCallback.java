/*
 * Stand-in for the ad plugin's callback of a full-screen ad show (the ad plugin can't be had here).
 */
package com.bestgo.adsplugin.ads.listener;

public interface ShowFullAdCallback {
    /**
     * shown is false when no ad was shown.
     */
    void finish(boolean shown);
}
