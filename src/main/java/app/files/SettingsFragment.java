/*
 * Shows the app's settings: two checkboxes stored in AppPreferences, an About entry and an Exit
 * entry. onCreateView sets each checkbox from its stored value before bindListeners attaches the
 * change listeners, so that first setChecked does not write back. Each toggle is saved at once;
 * Exit asks for confirmation first.
 */
package app.files;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.godrej.seethru.R;
import com.taltalia.bell.activity.AboutActivity;
import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.util.LogUtil;

import app.core.AppPreferences;
import app.core.AppUtils;

public class SettingsFragment extends Fragment {
    private LinearLayout aboutLayout;
    private LinearLayout exitLayout;
	private CheckBox soundCheck;
	private CheckBox vibrationCheck;

    private void bindListeners() {
        // Saves the sound setting on each change; both branches store the value of isChecked.
        soundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppPreferences.getInstance(getActivity()).setNotificationSound(true);
                } else {
                    AppPreferences.getInstance(getActivity()).setNotificationSound(false);
                }
            }
        });

        // Saves the vibration setting on each change, the same way as sound.
        vibrationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppPreferences.getInstance(getActivity()).setVibration(true);
                } else {
                    AppPreferences.getInstance(getActivity()).setVibration(false);
                }
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
            }
        });

        // Exit asks for confirmation; Cancel only closes the dialog.
        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = AppUtils.createAlertBuilder(getActivity());
                builder.setMessage(R.string.OT_IsExit);
                builder.setPositiveButton(R.string.CL_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming calls onTerminate on the app instance from
                        // QvBaseApp.getInstance.
                        QvBaseApp.getInstance().onTerminate();
                    }
                });
                builder.setNegativeButton(R.string.CL_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i("onCreateView()");
        final View view = inflater.inflate(R.layout.fragment_config, null);

        // The stored values are applied here, before any listener exists.
        soundCheck = view.findViewById(R.id.cb_alarm_sound);
        soundCheck.setChecked(AppPreferences.getInstance(getActivity()).isNotificationSound());
        vibrationCheck = view.findViewById(R.id.cb_alarm_vibration);
        vibrationCheck.setChecked(AppPreferences.getInstance(getActivity()).isVibration());

        aboutLayout = view.findViewById(R.id.ll_about);
        exitLayout = view.findViewById(R.id.ll_exit);

        // Listeners are bound only after the stored values are applied and all four views are
        // found.
        bindListeners();

        return view;
    }
}
