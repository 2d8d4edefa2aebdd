/*
 * Wires three views of AddListActivity to onViewClicked in the ButterKnife pattern and binds no
 * fields. The views are kept so unbind can remove their listeners, and a second unbind throws.
 */
package com.taltalia.bell.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.godrej.seethru.R;

public class AddListActivity_ViewBinding implements Unbinder {
  private AddListActivity target;

  private View backView;

  private View newDeviceView;

  private View onlineDeviceView;

  public AddListActivity_ViewBinding(final AddListActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException when the id is absent from the source layout,
    // so a missing button fails at bind time instead of silently doing nothing.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_new_device, "method 'onViewClicked'");
    newDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_online_device, "method 'onViewClicked'");
    onlineDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // No target fields are bound here, so clearing the target reference alone marks the binding as
    // released before the listeners are detached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    backView.setOnClickListener(null);
    backView = null;
    newDeviceView.setOnClickListener(null);
    newDeviceView = null;
    onlineDeviceView.setOnClickListener(null);
    onlineDeviceView = null;
  }
}
