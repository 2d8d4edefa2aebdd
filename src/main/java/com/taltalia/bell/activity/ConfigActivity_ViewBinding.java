/*
 * Connects a ConfigActivity to the views of its inflated layout and routes their clicks back to
 * it, following the ButterKnife Unbinder contract. The constructor looks up each required view
 * under source, casts it and stores it in a field of the target. For clickable views it also
 * installs a debouncing listener that calls target.onClick. Those clickable views are kept in this
 * object's own fields so unbind can detach their listeners later. unbind reverses the work once:
 * it clears the target's view fields and the stored listeners, and a second call fails.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.godrej.seethru.R;

public class ConfigActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind. A null value marks the bindings as already
     * released, which is the first thing unbind checks.
     */
    private ConfigActivity target;

    /**
     * Each of these views holds a listener that captures target, so the reference is kept here for
     * unbind to remove that listener.
     */
    private View viewIvBack;
    private View viewLlSetting;
    private View viewLlModifyPassword;
    private View viewLlBitSwitch;
    private View viewLlSelectLockNum;
    private View viewLlConfigWifi;
    private View viewIvRingAlert;
    private View viewIvMoveAlert;
    private View viewLlUpgrade;
    private View viewBtSynTime;
    private View viewBtDelDevice;

    /**
     * Each required lookup throws IllegalStateException naming the field and method if the id is
     * absent under source, and castView throws if the view has a different class. A layout change
     * therefore fails at bind time rather than showing up later as a null field.
     */
    public ConfigActivity_ViewBinding(final ConfigActivity target, View source) {
        this.target = target;

        View view;
        // One lookup serves both the field and the click handler: the same View is cast into
        // ivBack, kept for unbind and given the listener. The same four steps repeat for each
        // clickable view below.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        viewIvBack = view;
        // DebouncingOnClickListener ignores a click that arrives while an earlier debounced click
        // is still waiting on the main thread, so a fast double tap calls onClick once. Every
        // clickable view here shares target.onClick, which must tell the views apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Display-only views are fetched and cast in one call and get no listener, so no field is
        // needed for them in this object.
        target.tvDevConfig = Utils.findRequiredViewAsType(source, R.id.tv_dev_config, "field 'tvDevConfig'", TextView.class);
        target.tvDevName = Utils.findRequiredViewAsType(source, R.id.tv_dev_name, "field 'tvDevName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_setting, "field 'llSetting' and method 'onClick'");
        target.llSetting = Utils.castView(view, R.id.ll_setting, "field 'llSetting'", LinearLayout.class);
        viewLlSetting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_modify_password, "field 'llModifyPassword' and method 'onClick'");
        target.llModifyPassword = Utils.castView(view, R.id.ll_modify_password, "field 'llModifyPassword'", LinearLayout.class);
        viewLlModifyPassword = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // ll_door_delay is bound only to onClick. It is found with plain findViewById, gets no
        // field on the target and is not kept in this object, so unbind does not touch its
        // listener.
        source.findViewById(R.id.ll_door_delay).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvBitCurrent = Utils.findRequiredViewAsType(source, R.id.tv_bit_current, "field 'tvBitCurrent'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_bit_switch, "field 'llBitSwitch' and method 'onClick'");
        target.llBitSwitch = Utils.castView(view, R.id.ll_bit_switch, "field 'llBitSwitch'", LinearLayout.class);
        viewLlBitSwitch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvLockNum = Utils.findRequiredViewAsType(source, R.id.tv_lock_num, "field 'tvLockNum'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_select_lock_num, "field 'llSelectLockNum' and method 'onClick'");
        target.llSelectLockNum = Utils.castView(view, R.id.ll_select_lock_num, "field 'llSelectLockNum'", LinearLayout.class);
        viewLlSelectLockNum = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_config_wifi, "field 'llConfigWifi' and method 'onClick'");
        target.llConfigWifi = Utils.castView(view, R.id.ll_config_wifi, "field 'llConfigWifi'", LinearLayout.class);
        viewLlConfigWifi = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_ring_alert, "field 'ivRingAlert' and method 'onClick'");
        target.ivRingAlert = Utils.castView(view, R.id.iv_ring_alert, "field 'ivRingAlert'", ImageView.class);
        viewIvRingAlert = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.rlRingAlert = Utils.findRequiredViewAsType(source, R.id.rl_ring_alert, "field 'rlRingAlert'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_move_alert, "field 'ivMoveAlert' and method 'onClick'");
        target.ivMoveAlert = Utils.castView(view, R.id.iv_move_alert, "field 'ivMoveAlert'", ImageView.class);
        viewIvMoveAlert = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.rlMoveAlert = Utils.findRequiredViewAsType(source, R.id.rl_move_alert, "field 'rlMoveAlert'", RelativeLayout.class);
        target.ivUpgrade = Utils.findRequiredViewAsType(source, R.id.iv_upgrade, "field 'ivUpgrade'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.ll_upgrade, "field 'llUpgrade' and method 'onClick'");
        target.llUpgrade = Utils.castView(view, R.id.ll_upgrade, "field 'llUpgrade'", LinearLayout.class);
        viewLlUpgrade = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_syn_time, "field 'btSynTime' and method 'onClick'");
        target.btSynTime = Utils.castView(view, R.id.bt_syn_time, "field 'btSynTime'", Button.class);
        viewBtSynTime = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_del_device, "field 'btDelDevice' and method 'onClick'");
        target.btDelDevice = Utils.castView(view, R.id.bt_del_device, "field 'btDelDevice'", Button.class);
        viewBtDelDevice = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        ConfigActivity target = this.target;
        // Calling unbind twice is treated as an error rather than ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.tvDevConfig = null;
        target.tvDevName = null;
        target.llSetting = null;
        target.llModifyPassword = null;
        target.tvBitCurrent = null;
        target.llBitSwitch = null;
        target.tvLockNum = null;
        target.llSelectLockNum = null;
        target.llConfigWifi = null;
        target.ivRingAlert = null;
        target.rlRingAlert = null;
        target.ivMoveAlert = null;
        target.rlMoveAlert = null;
        target.ivUpgrade = null;
        target.llUpgrade = null;
        target.btSynTime = null;
        target.btDelDevice = null;

        // The listener is removed before the field is nulled because the listener refers to target
        // and the view may outlive this binding.
        viewIvBack.setOnClickListener(null);
        viewIvBack = null;
        viewLlSetting.setOnClickListener(null);
        viewLlSetting = null;
        viewLlModifyPassword.setOnClickListener(null);
        viewLlModifyPassword = null;
        viewLlBitSwitch.setOnClickListener(null);
        viewLlBitSwitch = null;
        viewLlSelectLockNum.setOnClickListener(null);
        viewLlSelectLockNum = null;
        viewLlConfigWifi.setOnClickListener(null);
        viewLlConfigWifi = null;
        viewIvRingAlert.setOnClickListener(null);
        viewIvRingAlert = null;
        viewIvMoveAlert.setOnClickListener(null);
        viewIvMoveAlert = null;
        viewLlUpgrade.setOnClickListener(null);
        viewLlUpgrade = null;
        viewBtSynTime.setOnClickListener(null);
        viewBtSynTime = null;
        viewBtDelDevice.setOnClickListener(null);
        viewBtDelDevice = null;
    }
}
