/*
 * Butter Knife binding for the VPN screen. The constructor finds each required view under the
 * given root, assigns it to the screen's field and routes clicks on four views to target.onClick.
 * unbind undoes all of this. A missing required view, or one of the wrong type, throws during
 * binding. Clicks go through DebouncingOnClickListener, which ignores clicks that follow one
 * another too quickly.
 */
package com.tools.dminibrowser.ui.activity.vpn;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tools.dminibrowser.R;

public class VPNActivity_ViewBinding implements Unbinder {
  private VPNActivity target;

  private View btnConnectView;

  private View ivBackView;

  private View ivSettingView;

  private View animateStateLlView;

  public VPNActivity_ViewBinding(VPNActivity target) {
    // The root is the window's decor view, so the screen's content must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public VPNActivity_ViewBinding(final VPNActivity target, View source) {
    this.target = target;

    View view;
    target.tvConnectStatus = Utils.findRequiredViewAsType(source, R.id.tv_connection_status, "field 'tvConnectStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_connect, "field 'btnConnect' and method 'onClick'");
    target.btnConnect = Utils.castView(view, R.id.btn_connect, "field 'btnConnect'", Button.class);
    // The view is kept here as well, so unbind can remove its listener after the screen's field
    // has been cleared.
    btnConnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.vpnStatus = Utils.findRequiredViewAsType(source, R.id.iv_vpn_status, "field 'vpnStatus'", ImageView.class);
    target.llServerList = Utils.findRequiredViewAsType(source, R.id.ll_server_list, "field 'llServerList'", LinearLayout.class);
    target.tvOnlyForApp = Utils.findRequiredViewAsType(source, R.id.tv_only_for_app, "field 'tvOnlyForApp'", TextView.class);
    target.vpnConnecting = Utils.findRequiredViewAsType(source, R.id.iv_vpn_connecting, "field 'vpnConnecting'", ImageView.class);
    target.rcServerList = Utils.findRequiredViewAsType(source, R.id.rc_server_list, "field 'rcServerList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_setting, "field 'ivSetting' and method 'onClick'");
    target.ivSetting = Utils.castView(view, R.id.iv_setting, "field 'ivSetting'", ImageView.class);
    ivSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The back and status views have no field on the screen; only this binding holds them, for
    // their click listeners.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.animate_state_ll, "method 'onClick'");
    animateStateLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    VPNActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvConnectStatus = null;
    target.btnConnect = null;
    target.vpnStatus = null;
    target.llServerList = null;
    target.tvOnlyForApp = null;
    target.vpnConnecting = null;
    target.rcServerList = null;
    target.ivSetting = null;

    // Removing the listeners drops their reference to the screen, which the views would otherwise
    // keep alive.
    btnConnectView.setOnClickListener(null);
    btnConnectView = null;
    ivSettingView.setOnClickListener(null);
    ivSettingView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    animateStateLlView.setOnClickListener(null);
    animateStateLlView = null;
  }
}
