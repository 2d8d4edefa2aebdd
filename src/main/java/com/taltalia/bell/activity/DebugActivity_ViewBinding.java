/*
 * Binds DebugActivity's token text and debug checkbox, and routes clicks on the back image and the
 * send-log button to onViewClicked through debouncing listeners. unbind clears these fields and
 * listeners once and throws if called again.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.godrej.seethru.R;

public class DebugActivity_ViewBinding implements Unbinder {
    private DebugActivity target;

    private View viewIvBack;
    private View viewBtSendLog;

    public DebugActivity_ViewBinding(final DebugActivity target, View source) {
        this.target = target;

        View view;
        target.tvToken = Utils.findRequiredViewAsType(source, R.id.tv_token, "field 'tvToken'", TextView.class);
        target.cbDebugMode = Utils.findRequiredViewAsType(source, R.id.cb_debug_mode, "field 'cbDebugMode'", CheckBox.class);
        // These two views exist only for the click method, so the target gets no field for them.
        // Each view is kept here only so unbind can detach its listener.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
        viewIvBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_send_log, "method 'onViewClicked'");
        viewBtSendLog = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        DebugActivity target = this.target;
        // A null target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvToken = null;
        target.cbDebugMode = null;

        viewIvBack.setOnClickListener(null);
        viewIvBack = null;
        viewBtSendLog.setOnClickListener(null);
        viewBtSendLog = null;
    }
}
