/*
 * Stand-in for Firebase Remote Config's settings (the Firebase service can't be had here): the
 * stand-in has no developer mode, so the settings change nothing.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public static class Builder {

        /**
         * The flag is ignored, unlike Firebase, which keeps it.
         */
        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
