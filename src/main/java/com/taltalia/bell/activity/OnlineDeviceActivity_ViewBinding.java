/*
 * Connects the three clickable views of OnlineDeviceActivity to its onViewClicked method. The
 * constructor finds each view by id, failing when a required view is missing, and attaches a
 * DebouncingOnClickListener that forwards the click. The views are kept in fields so that unbind
 * can detach the listeners and drop the references.
 */
package com.taltalia.bell.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.godrej.seethru.R;

public class OnlineDeviceActivity_ViewBinding implements Unbinder {
  private OnlineDeviceActivity target;

  private View backView;

  private View onlineDeviceView;

  private View addDeviceManualView;

  public OnlineDeviceActivity_ViewBinding(final OnlineDeviceActivity target, View source) {
    this.target = target;

    View view;
    // The description string goes into the error message if the view is absent.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_online_device, "method 'onViewClicked'");
    onlineDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_device_manual, "method 'onViewClicked'");
    addDeviceManualView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    backView.setOnClickListener(null);
    backView = null;
    onlineDeviceView.setOnClickListener(null);
    onlineDeviceView = null;
    addDeviceManualView.setOnClickListener(null);
    addDeviceManualView = null;
  }
}
