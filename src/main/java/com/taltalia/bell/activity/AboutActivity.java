/*
 * Shows the about screen: the app version name with a fixed date, a privacy-policy link opened in
 * an outside viewer, and a hidden tap sequence across three views that opens DebugActivity.
 * initData fills the version text and resets tapCount. Every click arrives through onViewClicked,
 * which AboutActivity_ViewBinding wires up.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.qvlib.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutActivity extends BaseActivity {

    @BindView(R.id.tv_about)
    TextView tvAbout;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_app_name)
    TextView tvAppName;
    @BindView(R.id.tv_version)
    TextView tvVersion;

    /**
     * Running value of the debug tap sequence: icon taps subtract 1, version taps multiply by 3,
     * and an app-name tap checks for -18 and then resets it to 0.
     */
    private int tapCount;  //debug mode

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViews() {

    }

    /**
     * On any failure, such as the package lookup throwing, the stack trace is printed and
     * tvVersion keeps its layout text.
     */
    private void showVersion() {
        PackageManager manager = getPackageManager();
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
            // A fixed millisecond timestamp that is not read from the package, so the shown date
            // changes only when this constant changes.
            Date buildDate = new Date(1679918039276L);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String date = sdf.format(buildDate);
            tvVersion.setText(version + " (" + date + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        showVersion();
        tapCount = 0;
    }

    @OnClick({R.id.iv_back_about, R.id.tv_app_name, R.id.tv_version, R.id.iv_icon, R.id.bt_privacy_policy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back_about:
                finish();
                break;
            case R.id.tv_version:
                // Multiplying leaves 0 at 0, so the sequence must start with icon taps. For
                // example, two icon taps give -2, and two version taps then give -6 and -18.
                tapCount *= 3;
                break;
            case R.id.iv_icon:
                tapCount--;
                break;
            case R.id.tv_app_name:
                // The count is reset below whether or not it matched, so a wrong value means
                // starting the whole sequence again.
                if (tapCount == -18)
                    startActivity(new Intent(this, DebugActivity.class));
                tapCount = 0;
                break;
            case R.id.bt_privacy_policy:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(getString(R.string.ST_Privacy_Policy_URL));
                intent.setData(uri);
                // If no viewer can be started, for example when no app handles the link, the
                // exception is logged and the screen does not crash.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    LogUtil.i( "Exception: " + e.getMessage());
                }
                break;
            default:
                tapCount = 0;
        }
    }
}
