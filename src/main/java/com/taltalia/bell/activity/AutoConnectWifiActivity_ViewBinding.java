/*
 * Binds AutoConnectWifiActivity's loading ImageView and routes its back and cancel clicks to
 * onViewClicked in the ButterKnife pattern. unbind clears the field and the listeners once and
 * throws on a second call.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.godrej.seethru.R;

public class AutoConnectWifiActivity_ViewBinding implements Unbinder {
  private AutoConnectWifiActivity target;

  private View backView;

  private View cancelView;

  public AutoConnectWifiActivity_ViewBinding(final AutoConnectWifiActivity target, View source) {
    this.target = target;

    View view;
    // initData reads this field, so a missing view or one that is not an ImageView fails here,
    // when findRequiredViewAsType throws, instead of later.
    target.ivAnimLoading = Utils.findRequiredViewAsType(source, R.id.iv_animLoading, "field 'ivAnimLoading'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_config_device_cancel, "method 'onViewClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AutoConnectWifiActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAnimLoading = null;

    // Removing the listeners stops later clicks from reaching an activity whose bound field is now
    // null.
    backView.setOnClickListener(null);
    backView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
