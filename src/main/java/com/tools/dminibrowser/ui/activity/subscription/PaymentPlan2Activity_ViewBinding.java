/*
 * Connects PaymentPlan2Activity's annotated fields and click handler to its layout. The
 * constructor looks up each required view by id and stores it in the activity. It also wires the
 * three plan tiles and the back button to clickView through debouncing listeners. The four
 * clickable views are kept so unbind can detach their listeners; unbind then clears every
 * reference and can run only once.
 */
package com.tools.dminibrowser.ui.activity.subscription;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tools.dminibrowser.R;

public class PaymentPlan2Activity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind call sees this and throws.
   */
  private PaymentPlan2Activity target;

  private View flOneView;

  private View flSixView;

  private View ivBackView;

  private View flTwelveView;

  public PaymentPlan2Activity_ViewBinding(final PaymentPlan2Activity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails when the id is absent or the view has another type, and the quoted
    // description names the field or method in the error.
    target.mTvOnePrice = Utils.findRequiredViewAsType(source, R.id.tv_one_price, "field 'mTvOnePrice'", TextView.class);
    target.mTvThreePrice = Utils.findRequiredViewAsType(source, R.id.tv_three_price, "field 'mTvThreePrice'", TextView.class);
    target.mTvTwelvePrice = Utils.findRequiredViewAsType(source, R.id.tv_twelve_price, "field 'mTvTwelvePrice'", TextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mLLSubscription = Utils.findRequiredViewAsType(source, R.id.subscription_ll, "field 'mLLSubscription'", LinearLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fl_one, "method 'clickView'");
    flOneView = view;
    // All four views share clickView, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_six, "method 'clickView'");
    flSixView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_twelve, "method 'clickView'");
    flTwelveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickView'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PaymentPlan2Activity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvOnePrice = null;
    target.mTvThreePrice = null;
    target.mTvTwelvePrice = null;
    target.mTvTime = null;
    target.mLLSubscription = null;
    target.mTitle = null;

    // Listeners are removed so the views stop holding the activity after unbind.
    flOneView.setOnClickListener(null);
    flOneView = null;
    flSixView.setOnClickListener(null);
    flSixView = null;
    flTwelveView.setOnClickListener(null);
    flTwelveView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
