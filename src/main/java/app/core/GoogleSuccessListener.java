/*
 * Forwards a successful Google Play services task to PaymentPlan2Activity's static
 * notifyGoogleServiceSuccess, together with the screen it was built with and the task's null
 * result.
 */
package app.core;

import com.google.android.gms.tasks.OnSuccessListener;
import com.tools.dminibrowser.ui.activity.subscription.PaymentPlan2Activity;

public class GoogleSuccessListener implements OnSuccessListener<Void> {
    private final PaymentPlan2Activity activity;

    public GoogleSuccessListener(PaymentPlan2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Void aVoid) {
        PaymentPlan2Activity.notifyGoogleServiceSuccess(activity, aVoid);
    }
}
