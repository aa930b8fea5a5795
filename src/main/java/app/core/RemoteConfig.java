/*
 * Lazily built singleton over Firebase Remote Config. It loads in-app defaults from an XML
 * resource, starts one fetch when created, and activates the fetched values only if that fetch
 * succeeds. Until then, reads see the values already active, falling back to the bundled defaults.
 * Key objects read their string value through the singleton.
 */
package app.core;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mini.tool.vpn.R;
import com.tools.dminibrowser.DMiniBrowserApp;

public class RemoteConfig implements OnCompleteListener<Void> {
    public static final String TAG = "aan";

    public static final Key MonthlyPlanSku = new Key("monthly_plan_sku");
    public static final Key HalfYearPlanSku = new Key("half_year_plan_sku");
    public static final Key YearlyPlanSku = new Key("yearly_plan_sku");
    public static final Key MonthlyPrice = new Key("monthly_price");
    public static final Key SixMonthPrice = new Key("six_month_price");
    public static final Key YearlyPrice = new Key("yearly_price");

    /**
     * A key of the remote config; its value is a string.
     */
    public static class Key {
        private final String name;

        Key(String name) {
            this.name = name;
        }

        /**
         * Reads the value on each call, so the result can change once a fetch is activated.
         */
        public Object parseValue() {
            return getInstance().getString(name);
        }
    }

    private static RemoteConfig instance;

    private FirebaseRemoteConfig remoteConfig;
    private boolean fetchSucceeded;
    private Context mContext;

    /**
     * Built on first use with the context supplied by the app class.
     */
    public static RemoteConfig getInstance() {
        if (instance == null) {
            synchronized (RemoteConfig.class) {
                if (instance == null) {
                    instance = new RemoteConfig(DMiniBrowserApp.getContext());
                }
            }
        }
        return instance;
    }

    private RemoteConfig(Context context) {
        mContext = context;
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings config = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
        remoteConfig.setConfigSettings(config);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        // This object is the completion listener, so onComplete runs once the fetch ends.
        remoteConfig.fetch().addOnCompleteListener(this);
    }

    @Override
    public void onComplete(Task<Void> task) {
        // Fetched values stay inactive unless the fetch succeeded, so a failed fetch leaves the
        // earlier values in use.
        fetchSucceeded = task.isSuccessful();
        if (fetchSucceeded) {
            remoteConfig.activateFetched();
        }
    }

    public boolean getBoolean(String key) {
        return remoteConfig.getBoolean(key);
    }

    public long getLong(String key) {
        return remoteConfig.getLong(key);
    }

    public String getString(String key) {
        return remoteConfig.getString(key);
    }

    public Double getDouble(String key) {
        return remoteConfig.getDouble(key);
    }
}
