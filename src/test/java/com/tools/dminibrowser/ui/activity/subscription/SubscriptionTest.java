/*
 * Drives the VIP purchase screen with Robolectric, with and without a billing service bound. It
 * checks the prices shown, the VIP flag and purchase details kept in preferences, the analytics
 * log lines and which views are shown. Setup and inventory queries run off the main thread, so
 * every start or broadcast is followed by settle before any assertion. One test carries a purchase
 * on to a connecting VPN screen. Another shows that remote configuration values take effect only
 * from the screen's second start.
 */
package com.tools.dminibrowser.ui.activity.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.github.shadowsocks.bg.BaseService;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tools.dminibrowser.AppTestBase;
import com.tools.dminibrowser.R;
import com.tools.dminibrowser.ui.activity.vpn.VPNActivity;

import app.core.AppPrefs;
import app.core.PrefsStore;
import app.core.TimeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.util.Arrays;

public class SubscriptionTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Installs the store's billing service stand-in with three plans, as a device with the Play
     * Store has it.
     */
    private InAppBillingService installStore() throws Exception {
        // Prices are given both as display text and as a million times the amount, so 5,990,000
        // stands for 5.99.
        InAppBillingService store = new InAppBillingService(app);
        store.addProduct("vip_monthly", "€5.99", 5_990_000);
        store.addProduct("vip_half_year", "€29.94", 29_940_000);
        store.addProduct("vip_yearly", "€47.88", 47_880_000);
        ComponentName component = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // The package manager must list the service and its BIND action before the app's bind
        // request can resolve. The last call hands this object to whoever binds that intent.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(bind.getAction()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, store);
        return store;
    }

    private PaymentPlan2Activity start() throws Exception {
        // setup runs create, start and resume, and settle then lets the billing setup finish.
        PaymentPlan2Activity activity = Robolectric.buildActivity(PaymentPlan2Activity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Lets the inventory query's thread finish and its result reach the main thread.
     */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 10 ms of looper time plus 10 ms of real sleep: the sleep lets the
        // background thread work, and idling delivers whatever it posted.
        for (int i = 0; i < 20; i++) {
            idle(10);
            Thread.sleep(10);
        }
    }

    private static String prices(PaymentPlan2Activity activity) {
        // Joined with spaces in the order one, six and twelve months, matching the expected
        // strings.
        return activity.mTvOnePrice.getText() + " " + activity.mTvThreePrice.getText() + " " + activity.mTvTwelvePrice.getText();
    }

    private boolean vipStored() {
        return PrefsStore.getInstance(app).getBoolean(AppPrefs.IS_VIP, false);
    }

    private static boolean logged(String text) {
        // Analytics events appear in the log under this tag, so they are checked by substring.
        return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void withoutTheStoreBuiltInPlansShowAndAPurchaseCantStart() throws Exception {
        PaymentPlan2Activity activity = start();
        // With no billing service, the screen falls back to its built-in per-month prices.
        assertEquals("$2.99/month $1.99/month $0.99/month", prices(activity));
        assertEquals("VIP", activity.mTitle.getText().toString());
        // With no purchase, the date is formatted from time 0 and an empty plan id.
        assertEquals("Valid until " + TimeUtils.formatValidUntil(0, ""), activity.mTvTime.getText().toString());
        assertTrue(logged("初始化失败") && logged("Billing service unavailable on device."));
        // onResume shows the VIP date after the setup result: isPremiumAvailable is always true.
        assertEquals(View.GONE, activity.mLLSubscription.getVisibility());
        assertEquals(View.VISIBLE, activity.mTvTime.getVisibility());

        // Without billing, a plan tap only shows the retry toast.
        activity.findViewById(R.id.fl_one).performClick();
        assertEquals("Please try it later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStoresProductsSetThePricesPerMonth() throws Exception {
        installStore();
        PaymentPlan2Activity activity = start();
        // Store prices become per-month figures: 29.94 / 6 = 4.99 and 47.88 / 12 = 3.99.
        assertEquals("€5.99/month €4.99/month €3.99/month", prices(activity));
        // The default of true means this passes only if the query actually stored false.
        assertFalse(PrefsStore.getInstance(app).getBoolean(AppPrefs.IS_VIP, true));
    }

    @Test
    public void anOwnedPlanMakesVipAndABroadcastQueriesAgain() throws Exception {
        InAppBillingService store = installStore();
        PaymentPlan2Activity activity = start();
        assertFalse(vipStored());

        long bought = 1_700_000_000_000L;
        store.addPurchase("vip_half_year", bought);
        // The broadcast makes the screen query purchases again, and settle waits for that query.
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        settle();
        assertTrue(vipStored());
        assertEquals("vip_half_year", AppPrefs.getVipSku(app));
        assertEquals(bought, AppPrefs.getVipPurchaseTime(app));
        assertEquals("Valid until " + TimeUtils.formatValidUntil(bought, "vip_half_year"), activity.mTvTime.getText().toString());
        assertEquals(View.GONE, activity.mLLSubscription.getVisibility());
    }

    @Test
    public void aPurchaseCancelledThenPaidThenTheVpnScreenConnects() throws Exception {
        installStore();
        PaymentPlan2Activity activity = start();

        activity.findViewById(R.id.fl_six).performClick();
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
        // A cancelled result logs the cancellation and leaves VIP unset.
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertTrue(logged("用户取消"));
        assertFalse(vipStored());

        // Lets posted work run before the next tap, which includes ButterKnife's debouncing
        // listener turning clicks back on.
        idle(100);
        activity.findViewById(R.id.fl_twelve).performClick();
        long paid = 1_700_000_000_000L;
        // Response code 0 and the purchase JSON with product id and time are enough for the screen
        // to store VIP from the result alone.
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"vip_yearly\",\"purchaseTime\":" + paid + "}");
        activity.onActivityResult(10001, Activity.RESULT_OK, data);
        assertTrue(vipStored());
        assertEquals("vip_yearly", AppPrefs.getVipSku(app));
        assertEquals("Valid until " + TimeUtils.formatValidUntil(paid, "vip_yearly"), activity.mTvTime.getText().toString());
        assertEquals(View.GONE, activity.mLLSubscription.getVisibility());

        idle(100);
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
        // The VPN screen needs a server list before it can connect, so the encrypted one from
        // VpnScreenTest is stored first.
        AppPrefs.setVpnList(app, com.tools.dminibrowser.ui.activity.vpn.VpnScreenTest.encryptedServers());
        // A null prepare result means VPN permission is already granted, so no consent step stands
        // before connecting.
        ShadowVpnService.setPrepareResult(null);
        Robolectric.buildActivity(VPNActivity.class).setup();
        idle(100);
        // The service binder reports its state as an ordinal, so it is compared with the ordinal
        // of Connected.
        assertEquals(BaseService.State.Connected.ordinal(), BaseService.binder.getState());
    }

    @Test
    public void remoteConfigValuesReachTheScreenAfterTheFetch() throws Exception {
        for (String[] entry : new String[][]{{"monthly_plan_sku", "vip_m"}, {"half_year_plan_sku", "vip_h"},
                {"yearly_plan_sku", "vip_y"}, {"monthly_price", "$9.99"}, {"six_month_price", "$7.99"},
                {"yearly_price", "$5.99"}}) {
            // Set before the first start so the first fetch can pick them up.
            FirebaseRemoteConfig.setServerValue(entry[0], entry[1]);
        }
        assertEquals("$2.99/month $1.99/month $0.99/month", prices(start()));
        // The first start still shows the built-in prices because fetched values apply only from
        // the next start; the second start shows them.
        assertEquals("$9.99/month $7.99/month $5.99/month", prices(start()));
    }
}
