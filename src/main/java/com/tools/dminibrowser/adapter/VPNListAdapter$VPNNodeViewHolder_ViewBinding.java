/*
 * Wires the three views of a VPN node row into a VPNListAdapter.VPNNodeViewHolder by looking up
 * each id in the row's root view. On unbind it clears those fields again, so the holder no longer
 * refers to the row's views.
 */
package com.tools.dminibrowser.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tools.dminibrowser.R;

public class VPNListAdapter$VPNNodeViewHolder_ViewBinding implements Unbinder {
  private VPNListAdapter.VPNNodeViewHolder target;

  public VPNListAdapter$VPNNodeViewHolder_ViewBinding(VPNListAdapter.VPNNodeViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field name in its message if the id is missing or the view
    // has a different type.
    target.ivCountryCode = Utils.findRequiredViewAsType(source, R.id.iv_country_code, "field 'ivCountryCode'", ImageView.class);
    target.tvRegionName = Utils.findRequiredViewAsType(source, R.id.tv_region_name, "field 'tvRegionName'", TextView.class);
    target.ivSignal = Utils.findRequiredViewAsType(source, R.id.iv_signal, "field 'ivSignal'", ImageView.class);
  }

  @Override
  public void unbind() {
    VPNListAdapter.VPNNodeViewHolder target = this.target;
    // A second unbind call throws, because the first call already dropped the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCountryCode = null;
    target.tvRegionName = null;
    target.ivSignal = null;
  }
}
