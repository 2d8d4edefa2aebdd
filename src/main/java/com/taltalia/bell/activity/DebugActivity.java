/*
 * Debug screen that shows whether a push token exists, toggles a persisted debug-mode flag and
 * exports a generated report file through the system share sheet. Sending a log first asks for
 * external storage access. generateAndSendLog then builds the report, switches to the main thread
 * and hands the file name to shareLogFile. Progress stays visible while the report is generated
 * and is dismissed on the first result or on an error.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.godrej.seethru.R;
import com.jaldezo.ltfbapush.main.LTFBAPushService;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.qvlib.helper.QvAppReportHelper;
import com.taltalia.qvlib.util.QvPermissionUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;

import app.core.AppPreferences;

public class DebugActivity extends BaseActivity {

    @BindView(R.id.tv_token)
    TextView tvToken;
    @BindView(R.id.cb_debug_mode)
    CheckBox cbDebugMode;

    /**
     * Only the stored preference changes; the running app keeps its current mode, hence the
     * restart hint.
     */
    private void onDebugModeChanged(CompoundButton buttonView, boolean isChecked) {
        AppPreferences.getDefault().setDebugMode(isChecked);
        showToast("Restart the application to take effect");
    }

    @OnClick({R.id.iv_back, R.id.bt_send_log})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_send_log:
                requestStorageAndSendLog();
                break;
        }
    }

    public void requestStorageAndSendLog() {
        // generateAndSendLog is passed as the permission callback, so no progress is shown until
        // the helper invokes it.
        QvPermissionUtils.externalStorage(this, this::generateAndSendLog);
    }

    private void generateAndSendLog() {
        showProgress();
        // observeOn moves onNext and onError to the main thread because both dismiss the progress
        // dialog and start UI work.
        QvAppReportHelper.getInstance().generateReportFile()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                    @Override
                    public void onNext(String fileName) {
                        dismissProgress();
                        shareLogFile(fileName, QvAppReportHelper.getInstance().getOutPath());
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showToast("error: " + e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void shareLogFile(String logFileName, String logFileDir) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        // The subject drops the last four characters of the file name, so "report.zip" becomes
        // "report". The name must therefore be at least four characters long.
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(com.taltalia.qvlib.R.string.app_name) + "-" + logFileName.substring(0, logFileName.length() - 4));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(logFileDir + "/" + logFileName);
            if (!file.exists()) {
                showToast("file not found");
                return;
            }

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.godrej.seethru.file_provider", file));
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + logFileDir + "/" + logFileName));
        }

        startActivityForResult(intent, 4);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_debug;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        String token = LTFBAPushService.getSingleton().getFcmToken(this, false);
        if (!TextUtils.isEmpty(token)) {
            // The token value is never displayed. When the token is empty, the view keeps its
            // layout text.
            tvToken.setText("available");
        }
    }

    @Override
    protected void initListeners() {
        // The saved state is applied before the listener is attached, so restoring it neither
        // rewrites the preference nor shows the restart toast.
        cbDebugMode.setChecked(AppPreferences.getDefault().isDebugMode());
        cbDebugMode.setOnCheckedChangeListener(this::onDebugModeChanged);
    }
}
