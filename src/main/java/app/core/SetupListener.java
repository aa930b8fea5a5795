/*
 * Forwards the billing setup result to PaymentPlan2Activity's static notifySetupResult, together
 * with the screen it was built with, and adds no handling of its own.
 */
package app.core;

import com.tools.dminibrowser.ui.activity.subscription.PaymentPlan2Activity;
import com.tools.dminibrowser.utils.billing.IabHelper;

public class SetupListener implements IabHelper.OnIabSetupFinishedListener {
    private final PaymentPlan2Activity activity;

    public SetupListener(PaymentPlan2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onIabSetupFinished(BillingResult result) {
        PaymentPlan2Activity.notifySetupResult(activity, result);
    }
}
