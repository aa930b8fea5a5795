/*
 * Forwards a failed Google Play services task to PaymentPlan2Activity's static
 * notifyGoogleServiceFailure, together with the screen it was built with and the unchanged
 * exception.
 */
package app.core;

import com.google.android.gms.tasks.OnFailureListener;
import com.tools.dminibrowser.ui.activity.subscription.PaymentPlan2Activity;

public class GoogleFailureListener implements OnFailureListener {
    private final PaymentPlan2Activity activity;

    public GoogleFailureListener(PaymentPlan2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        PaymentPlan2Activity.notifyGoogleServiceFailure(activity, e);
    }
}
