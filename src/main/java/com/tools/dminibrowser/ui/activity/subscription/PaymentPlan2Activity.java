/*
 * Sells and displays VIP subscriptions through the in-app billing helper. initData picks SKUs and
 * fallback prices, possibly from remote config, then setupBilling paints cached state and starts
 * the helper. The setup callback registers a purchases-updated receiver and queries inventory;
 * that query's listener rewrites the per-month price labels and records the first owned SKU in
 * AppPrefs. Tapping a plan runs subscribe, whose purchase listener updates the same prefs and
 * views, and onResume re-reads the prefs. The fields iabHelper, skuList, ownedSkus and the price
 * strings tie these steps together, and onDestroy nulls iabHelper so late callbacks stop.
 */
package com.tools.dminibrowser.ui.activity.subscription;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.GoogleApiAvailability;
import com.tools.dminibrowser.R;
import com.tools.dminibrowser.ads.AdFullControl;
import com.tools.dminibrowser.base.BaseActivity;
import com.tools.dminibrowser.ui.activity.vpn.VPNActivity;
import com.tools.dminibrowser.utils.billing.IabBroadcastReceiver;
import com.tools.dminibrowser.utils.billing.IabHelper;

import app.core.AppPrefs;
import app.core.Analytics;
import app.core.BillingResult;
import app.core.GoogleFailureListener;
import app.core.GoogleSuccessListener;
import app.core.Inventory;
import app.core.Purchase;
import app.core.RemoteConfig;
import app.core.SetupListener;
import app.core.TimeUtils;
import app.core.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PaymentPlan2Activity extends BaseActivity implements IabBroadcastReceiver.BroadcastListener {

    /**
     * Created in setupBilling and set to null in onDestroy; the setup and inventory callbacks test
     * for null before touching anything.
     */
    private IabHelper iabHelper;
    IabBroadcastReceiver iabBroadcastReceiver;
    /**
     * Owned SKUs handed to launchPurchaseFlow. It stays null until an inventory query or a
     * purchase finds one, and the query listener replaces it with a one-item list.
     */
    ArrayList<String> ownedSkus;

    @BindView(R.id.tv_one_price)
    TextView mTvOnePrice;
    @BindView(R.id.tv_three_price)
    TextView mTvThreePrice;
    @BindView(R.id.tv_twelve_price)
    TextView mTvTwelvePrice;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    String TAG = "PaymentPlan2Activity";
    /**
     * SKU that subscribe buys. clickView overwrites it just before each purchase, and initData
     * points it at the half-year SKU when remote config supplies plans.
     */
    String selectedSku = "vip_monthly";
    @BindView(R.id.subscription_ll)
    LinearLayout mLLSubscription;
    @BindView(R.id.title_tv)
    TextView mTitle;

    /**
     * These are the defaults used when remote config gives an empty monthly SKU; the price strings
     * show until an inventory query replaces them with per-month amounts.
     */
    private String monthlySku = "vip_monthly";
    private String halfYearSku = "vip_half_year";
    private String yearlySku = "vip_yearly";
    /**
     * Discount SKU read from AppPrefs in setupBilling; when it is empty, no extra SKU is queried.
     */
    private String extraSku = "";
    private String monthlyPrice = "$2.99";
    private String halfYearPrice = "$1.99";
    private String yearlyPrice = "$0.99";

    /**
     * SKUs queried on every inventory request, in the order monthly, half-year, yearly, then
     * discount; that order decides which owned SKU the query listener records. The list is only
     * appended to, so setupBilling must run once per instance.
     */
    ArrayList<String> skuList = new ArrayList<>();

    @Override
    public int getLayoutResId() {
        return R.layout.activity_payment_plan2;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ButterKnife.bind(this);
        // An empty monthly SKU from remote config keeps every default. Any other value replaces
        // all SKUs and prices together, so the remote plan keys must be set as a group.
        String monthSku = (String) RemoteConfig.MonthlyPlanSku.parseValue();
        if (!"".equals(monthSku)) {
            monthlySku = (String) RemoteConfig.MonthlyPlanSku.parseValue();
            halfYearSku = (String) RemoteConfig.HalfYearPlanSku.parseValue();
            yearlySku = (String) RemoteConfig.YearlyPlanSku.parseValue();
            selectedSku = halfYearSku;
            monthlyPrice = (String) RemoteConfig.MonthlyPrice.parseValue();
            halfYearPrice = (String) RemoteConfig.SixMonthPrice.parseValue();
            yearlyPrice = (String) RemoteConfig.YearlyPrice.parseValue();
        }
        Analytics analytics = Analytics.getInstance(this);
        analytics.logEvent("VIP方案2出现", "");
        // Billing setup copies the SKU fields into skuList, so it has to come after the remote
        // config overrides.
        setupBilling();
    }

    /**
     * Paints the screen from cached prefs before billing answers. A premium user sees the
     * valid-until text; anyone else sees the plan list under the TITLE extra or a default title.
     * It then builds the SKU list and starts the helper, whose listener leads back into
     * onSetupFinished.
     */
    protected void setupBilling() {
        updatePriceLabels();
        String time = TimeUtils.formatValidUntil(AppPrefs.getVipPurchaseTime(this), AppPrefs.getVipSku(this));
        mTvTime.setText(getResources().getString(R.string.valid_until) + " " + time);
        if (AppPrefs.isPremiumAvailable(this)) {
            mLLSubscription.setVisibility(View.GONE);
            mTvTime.setVisibility(View.VISIBLE);
            mTitle.setText(R.string.vip);
        } else {
            mLLSubscription.setVisibility(View.VISIBLE);
            mTvTime.setVisibility(View.GONE);
            String title = getIntent().getStringExtra("TITLE");
            if (TextUtils.isEmpty(title)) {
                mTitle.setText(R.string.wait_a_second);
            } else {
                mTitle.setText(title);
            }
        }
        String base64EncodedPublicKey = getResources().getString(R.string.google_iab_id);
        iabHelper = new IabHelper(this, base64EncodedPublicKey);
        iabHelper.enableDebugLogging(true);
        skuList.add(monthlySku);
        skuList.add(halfYearSku);
        skuList.add(yearlySku);
        extraSku = AppPrefs.getDisCountSku(this);
        if (!"".equals(extraSku)) {
            skuList.add(extraSku);
        }
        iabHelper.startSetup(new SetupListener(this));
    }

    /**
     * Runs when helper setup ends. On failure it logs the message, toggles the plan list and date,
     * and stops, so no receiver is registered and no query runs. On success it registers for
     * purchase-updated broadcasts and starts the first inventory query.
     */
    private void onSetupFinished(BillingResult billingResult) {
        // The activity may have been destroyed while setup was pending.
        if (iabHelper == null) return;
        if (!billingResult.isSuccess()) {
            Analytics analytics = Analytics.getInstance(this);
            analytics.logCustomEvent("内支付", "初始化失败", "失败原因", billingResult.getMessage());

            if (AppPrefs.isPremiumAvailable(this)) {
                mLLSubscription.setVisibility(View.VISIBLE);
                mTvTime.setVisibility(View.GONE);
            } else {
                mLLSubscription.setVisibility(View.GONE);
                mTvTime.setVisibility(View.VISIBLE);
            }
            return;
        }
        Analytics.getInstance(PaymentPlan2Activity.this).logAction("内支付", "初始化成功");
        iabBroadcastReceiver = new IabBroadcastReceiver(this);
        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        registerReceiver(iabBroadcastReceiver, broadcastFilter);
        try {
            // skuList is passed for both the item and the subscription lookups. A query already in
            // flight makes this call do nothing instead of throwing.
            iabHelper.queryInventoryAsync(true, skuList, skuList, queryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            // another billing operation is already running
        }
    }

    /**
     * Each label reads as a price per month, so the half-year and yearly strings must already be
     * divided down before this runs.
     */
    private void updatePriceLabels() {
        mTvTwelvePrice.setText(yearlyPrice + "/" + getResources().getString(R.string.month));
        mTvThreePrice.setText(halfYearPrice + "/" + getResources().getString(R.string.month));
        mTvOnePrice.setText(monthlyPrice + "/" + getResources().getString(R.string.month));
    }

    @Override
    public void onBillingBroadcast() {
        // Re-queries inventory whenever the store reports changed purchases, so a purchase made
        // elsewhere also updates the prefs and labels here.
        try {
            iabHelper.queryInventoryAsync(true, skuList, skuList, queryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            // another billing operation is already running
        }
    }

    /**
     * Formats to exactly two decimals with at least one integer digit and puts the currency first;
     * for example, 1.99 with "€" gives "€1.99".
     */
    private String formatMonthlyPrice(double monthlyPrice, String currency) {
        return currency + new DecimalFormat("#0.00").format(monthlyPrice);
    }

    /**
     * Same two-decimal format with no prefix. Its output must match the amount inside the store's
     * price text so that removeSubstring can strip it.
     */
    private String formatPrice(double monthlyPrice) {
        return new DecimalFormat("#0.00").format(monthlyPrice);
    }

    /**
     * Removes every match of s, which replaceAll reads as a regular expression.
     */
    private String removeSubstring(String text, String s) {
        return text.replaceAll(s, "");
    }


    IabHelper.QueryInventoryFinishedListener queryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult billingResult,
                                             Inventory inventory) {
            // Returns quietly after destroy or on a failed query, leaving the VIP flag and labels
            // as they were.
            if (iabHelper == null) return;
            if (billingResult.isFailure()) {
                return;
            }

            // the currency symbol is what remains of the price text once the amount is removed
            String currency = removeSubstring(inventory.getSkuDetails(monthlySku).getPrice(), formatPrice(inventory.getSkuDetails(monthlySku).getPriceAmountMicros() * 1f / 1000000));
            // Micros are divided by one million to get the unit price. For example, a store price
            // "$2.99" has 2990000 micros, so formatPrice gives "2.99", removing it leaves "$", and
            // the monthly label becomes "$2.99".
            monthlyPrice = formatMonthlyPrice(inventory.getSkuDetails(monthlySku).getPriceAmountMicros() * 1f / 1000000, currency);
            // Longer plans are shown per month: 11940000 micros for six months is 11.94 / 6 =
            // 1.99, and a yearly 11880000 is 11.88 / 12 = 0.99.
            halfYearPrice = formatMonthlyPrice(inventory.getSkuDetails(halfYearSku).getPriceAmountMicros() * 1f / 1000000 / 6, currency);
            yearlyPrice = formatMonthlyPrice(inventory.getSkuDetails(yearlySku).getPriceAmountMicros() * 1f / 1000000 / 12, currency);

            updatePriceLabels();
            // The first owned SKU in skuList order wins. Its purchase time and SKU go into
            // AppPrefs, so onResume and setupBilling can show the end date without asking billing.
            for (String sku : skuList) {
                Purchase purchase = inventory.getPurchase(sku);
                if (purchase != null) {
                    long time = purchase.getPurchaseTime();
                    AppPrefs.setVipPurchaseTime(PaymentPlan2Activity.this, time);
                    AppPrefs.setVipSku(PaymentPlan2Activity.this, sku);
                    String time1 = TimeUtils.formatValidUntil(time, sku);
                    mTvTime.setText(getResources().getString(R.string.valid_until) + " " + time1);
                    ownedSkus = new ArrayList<>();
                    ownedSkus.add(sku);
                    Log.d(TAG, "setVip true");
                    AppPrefs.setVip(PaymentPlan2Activity.this, true);
                    mLLSubscription.setVisibility(View.GONE);
                    mTvTime.setVisibility(View.VISIBLE);
                    // Leaving here skips the setVip(false) below, which therefore runs only when
                    // no listed SKU has a purchase.
                    return;
                }
            }
            Log.d(TAG, "setVip false");
            AppPrefs.setVip(PaymentPlan2Activity.this, false);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult handled by IABUtil.1");
        if (iabHelper != null && !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(TAG, "onActivityResult handled by IABUtil.2");
            super.onActivityResult(requestCode, resultCode, data);
            Analytics.getInstance(this).logCustomEvent("内支付", "失败", "IABUtil未处理");
        } else {
            if (AppPrefs.isPremiumAvailable(this)) {
                VPNActivity.autoConnectOnResume = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver added in onSetupFinished, which exists only if setup succeeded.
        super.onDestroy();
        if (iabBroadcastReceiver != null) {
            unregisterReceiver(iabBroadcastReceiver);
        }

        if (iabHelper != null) {
            try {
                iabHelper.dispose();
                Analytics analytics = Analytics.getInstance(this);
                analytics.logAction("内支付", "退出释放资源");
            } catch (Exception e) {
                e.printStackTrace();
                Analytics analytics = Analytics.getInstance(this);
                analytics.logCustomEvent("内支付", "退出释放资源失败", "失败原因", e.getMessage());
            }
        }
        // Cleared even if dispose threw, so pending setup and inventory callbacks hit their null
        // checks and stop.
        iabHelper = null;
    }

    @OnClick({R.id.fl_one, R.id.fl_six, R.id.fl_twelve, R.id.iv_back})
    public void clickView(View view) {
        // Each plan tile sets selectedSku before subscribe reads it; back shows the exit ad and
        // closes without buying.
        switch (view.getId()) {
            case R.id.fl_one:
                selectedSku = monthlySku;
                subscribe();
                break;
            case R.id.fl_six:
                selectedSku = halfYearSku;
                subscribe();
                break;
            case R.id.fl_twelve:
                selectedSku = yearlySku;
                subscribe();
                break;
            case R.id.iv_back:
                AdFullControl.ExitVIPFull.showAd();
                Analytics.getInstance(this).logAction("VIP方案2", "叉号点击");
                finish();
                break;
        }
    }

    /**
     * Starts a Play services availability request, whose result only logs through the notify hooks
     * and is not awaited. It then launches the subscription purchase for selectedSku with request
     * code 10001. Any exception while starting, including a missing helper, is reported and shown
     * as a retry toast instead of crashing.
     */
    private void subscribe() {
        try {
            GoogleApiAvailability.getInstance()
                    .makeGooglePlayServicesAvailable(this)
                    .addOnSuccessListener(this, new GoogleSuccessListener(this))
                    .addOnFailureListener(new GoogleFailureListener(this));
            Analytics.getInstance(this).logCustomEvent("VIP方案2", "购买点击", "购买项目", selectedSku);
            iabHelper.launchPurchaseFlow(this, selectedSku, "subs", ownedSkus, 10001, new IabHelper.PurchaseFinishedListener() {
                @Override
                public void onPurchaseFinished(BillingResult billingResult, Purchase purchase) {
                    if (billingResult.isFailure()) {
                        Analytics.getInstance(PaymentPlan2Activity.this).logCustomEvent("内支付", "支付失败",
                                "失败原因", billingResult.getMessage());
                        // Response -1005 is logged under its own event; every other failure
                        // carries the billing message.
                        if (billingResult.getResponse() == -1005) {
                            Analytics.getInstance(PaymentPlan2Activity.this).logAction("VIP方案2", "用户取消");
                        } else {
                            Analytics.getInstance(PaymentPlan2Activity.this).logCustomEvent("VIP方案2", "交易失败",
                                    "失败原因", billingResult.getMessage());
                        }
                    } else {

                        // ownedSkus is still null when no inventory query found a purchase.
                        if (ownedSkus == null) {
                            ownedSkus = new ArrayList<>();
                        }
                        String time = TimeUtils.formatValidUntil(purchase.getPurchaseTime(), purchase.getSku());
                        mTvTime.setText(getResources().getString(R.string.valid_until) + " " + time);

                        AppPrefs.setBlockAd(PaymentPlan2Activity.this,true);
                        ownedSkus.add(purchase.getSku());
                        mLLSubscription.setVisibility(View.GONE);
                        mTvTime.setVisibility(View.VISIBLE);
                        Analytics.getInstance(PaymentPlan2Activity.this).logAction("内支付", "支付成功");
                        Analytics.getInstance(PaymentPlan2Activity.this).logCustomEvent("VIP方案2", "付款成功", "购买项目", selectedSku);
                        // Saves the same VIP flag, SKU and purchase time that the inventory
                        // listener writes, so later screens agree with whichever path set them.
                        AppPrefs.setVip(PaymentPlan2Activity.this, true);
                        AppPrefs.setVipSku(PaymentPlan2Activity.this, purchase.getSku());
                        AppPrefs.setVipPurchaseTime(PaymentPlan2Activity.this, purchase.getPurchaseTime());
                    }
                }
            }, "");
        } catch (Exception e) {
            Crashlytics.logException(e);
            ToastUtils.showToast(this, getResources().getString(R.string.please_try_it_later));
            Analytics.getInstance(PaymentPlan2Activity.this).logCustomEvent("内支付", "出现exception", "异常原因", e.toString());
        }
    }

    private void onGoogleServiceSuccess(Void aVoid) {
        Log.d(TAG, "onSuccess: ");
        Analytics.getInstance(getApplicationContext()).logEvent("Log", "GoogleService可用");
    }

    private void onGoogleServiceFailure(Exception e) {
        Log.d(TAG, "onFailure: ");
        Analytics.getInstance(getApplicationContext()).logEvent("Log", "GoogleService不可用");
    }



    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume onStart: isVip " + AppPrefs.isPremiumAvailable(this));
        // Prefs may have changed while the activity was paused, for example after a purchase flow,
        // so the end date is recomputed from them. A non-premium state leaves the views as they
        // are.
        if (AppPrefs.isPremiumAvailable(this)) {
            String time1 = TimeUtils.formatValidUntil(AppPrefs.getVipPurchaseTime(this), AppPrefs.getVipSku(this));
            mTvTime.setText(getResources().getString(R.string.valid_until) + " " + time1);
            mLLSubscription.setVisibility(View.GONE);
            mTvTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static entry points that forward to the private handlers, so the listener objects built with
     * this activity can deliver setup and Play services results.
     */
    public static void notifySetupResult(PaymentPlan2Activity activity, BillingResult billingResult) {
        activity.onSetupFinished(billingResult);
    }

    public static void notifyGoogleServiceFailure(PaymentPlan2Activity activity, Exception e) {
        activity.onGoogleServiceFailure(e);
    }

    public static void notifyGoogleServiceSuccess(PaymentPlan2Activity activity, Void aVoid) {
        activity.onGoogleServiceSuccess(aVoid);
    }
}
