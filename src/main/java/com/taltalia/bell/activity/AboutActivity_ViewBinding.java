/*
 * Connects AboutActivity's layout to its fields and click handler in the ButterKnife pattern. The
 * constructor looks up each view in the source view, assigns the four annotated fields and routes
 * clicks on five views to onViewClicked. unbind reverses all of this and can run only once,
 * because the cleared target marks it as done.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.godrej.seethru.R;

public class AboutActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; while it is non-null, the bindings are still live.
   */
  private AboutActivity target;

  /**
   * The click-bound views are kept here so unbind can detach their listeners after the target's
   * fields are cleared.
   */
  private View iconView;

  private View appNameView;

  private View versionView;

  private View backView;

  private View privacyPolicyView;

  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // Utils.findRequiredView and its typed variants throw IllegalStateException quoting the
    // description string when the id is missing or has the wrong type, so a layout change fails at
    // bind time rather than on first use.
    target.tvAbout = Utils.findRequiredViewAsType(source, R.id.tv_about, "field 'tvAbout'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_icon, "field 'ivIcon' and method 'onViewClicked'");
    target.ivIcon = Utils.castView(view, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    iconView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so very fast repeated taps in the debug sequence can register fewer times than
    // tapped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_app_name, "field 'tvAppName' and method 'onViewClicked'");
    target.tvAppName = Utils.castView(view, R.id.tv_app_name, "field 'tvAppName'", TextView.class);
    appNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_version, "field 'tvVersion' and method 'onViewClicked'");
    target.tvVersion = Utils.castView(view, R.id.tv_version, "field 'tvVersion'", TextView.class);
    versionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // AboutActivity has no field for the back or privacy-policy views, so only their listeners are
    // set up and kept.
    view = Utils.findRequiredView(source, R.id.iv_back_about, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_privacy_policy, "method 'onViewClicked'");
    privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local before the field is cleared, so the assignments below still
    // reach the activity.
    AboutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAbout = null;
    target.ivIcon = null;
    target.tvAppName = null;
    target.tvVersion = null;

    // Listeners are removed before the references are dropped, so these views no longer call into
    // an activity whose fields are now null.
    iconView.setOnClickListener(null);
    iconView = null;
    appNameView.setOnClickListener(null);
    appNameView = null;
    versionView.setOnClickListener(null);
    versionView = null;
    backView.setOnClickListener(null);
    backView = null;
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
  }
}
