/*
 * Shared base for the app's screens. It registers each activity with QvBaseApp while it lives, and
 * offers a lazily built spinner dialog, toasts, navigation-bar hiding with a delayed callback, and
 * ImmersionBar styling built on first resume. A subclass either returns a layout from getLayoutId,
 * so that onCreate sets the content, binds ButterKnife and runs restoreState, initViews,
 * initListeners and initData in that order, or leaves it at 0 and calls those steps itself.
 * darkFont is read only when onResume first builds the bar, so changing it later does not restyle
 * the current screen.
 */
package com.taltalia.bell.app;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gyf.immersionbar.ImmersionBar;
import com.taltalia.qvlib.R;
import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvToastUtil;

import app.core.GlnkManager;

public abstract class BaseActivity extends AppCompatActivity {

    protected ProgressDialog progressDialog;
    private Unbinder unbinder;

    protected ImmersionBar immersionBar;
    private boolean immersionEnabled;
    private boolean darkFont = false;
    private boolean fitsSystemWindows = true;

    /**
     * Builds the dialog only once. The back key can cancel it, but a touch outside it cannot.
     */
    private void createProgressDialog() {
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(this, R.style.CustomDialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
    }

    private void setNavigationVisibility(View rootView, boolean hidden) {
        int systemUiVis = rootView.getSystemUiVisibility();
        // Example: hidden=true ORs in HIDE_NAVIGATION and IMMERSIVE_STICKY, and hidden=false
        // clears just those two bits. Other flags already set on the view survive either way.
        systemUiVis = hidden
                ? (systemUiVis | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                : (systemUiVis & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        rootView.setSystemUiVisibility(systemUiVis);
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected abstract void initData();

    protected abstract void initListeners();

    protected abstract void initViews();

    protected void restoreState(Bundle savedInstanceState) {

    }

    public void setDarkFont(boolean darkFont) {
        this.darkFont = darkFont;
    }

    public void setFitsSystemWindows(boolean fitsSystemWindows) {
        this.fitsSystemWindows = fitsSystemWindows;
    }

    public void setImmersionEnabled(boolean immersionEnabled) {
        this.immersionEnabled = immersionEnabled;
    }

    public void setTitleBar(String text, int count) {

    }

    public void showProgress() {
        createProgressDialog();
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
            // The custom layout is set after show(), so it replaces the content the dialog
            // installs when it is first shown.
            progressDialog.setContentView(com.godrej.seethru.R.layout.publico_custom_progress_dlg);
        }
    }

    public interface CompleteCallback {
        void onComplete();
    }

    protected void hideNavigationBar(final CompleteCallback completeCallback) {
        LogUtil.i("hideNavigationBar");
        View decorView = getWindow().getDecorView();
        setNavigationVisibility(decorView, true);
        if (completeCallback != null) {
            // The callback runs 300 ms later on the decor view's thread. With a null callback,
            // only the flags change.
            decorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    completeCallback.onComplete();
                }
            }, 300);
        }
    }

    protected void showNavigationBar(final CompleteCallback completeCallback) {
        LogUtil.i("showNavigationBar");
        View decorView = getWindow().getDecorView();
        setNavigationVisibility(decorView, false);
        if (completeCallback != null) {
            decorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    completeCallback.onComplete();
                }
            }, 300);
        }
    }

    public void showToastById(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String resMsg) {
        // A null message is dropped instead of being passed to QvToastUtil.
        if (null != resMsg){
            QvToastUtil.showS(resMsg);
        }
    }

    /**
     * A positive layout id turns on the automatic setup in onCreate. The default 0 skips it.
     */
    protected int getLayoutId() {
        return 0;
    }

    /************************************** 屏幕转换 *********************************************/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only after onResume has built immersionBar, and only when immersion was turned on
        // through setImmersionEnabled. Landscape drops system-window fitting, and portrait
        // restores it with the title colour and a black navigation bar.
        if (immersionEnabled && immersionBar != null && fitsSystemWindows) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                immersionBar
                                .fitsSystemWindows(false)
                                .init();
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                immersionBar
                        .fitsSystemWindows(true)
                        .statusBarColor(com.godrej.seethru.R.color.app_title_bg)
                        .navigationBarColor(android.R.color.black)
                        .init();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both calls run before any subclass setup. The QvBaseApp registration is undone in
        // onDestroy, and its activity count is what BellApplication checks when an alarm arrives.
        GlnkManager.getInstance().init(getApplication());
        QvBaseApp.addActivity(this);
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
            unbinder = ButterKnife.bind(this);
            // restoreState runs before initViews, so saved values are already in place when views
            // and data are set up.
            if (savedInstanceState != null) {
                restoreState(savedInstanceState);
            }
            initViews();
            initListeners();
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing as the activity is destroyed.
        dismissProgress();
        QvBaseApp.removeActivity(this);
        // unbinder stays null when getLayoutId() is 0, and Unbinder.EMPTY is never unbound.
        if (unbinder != null && unbinder != Unbinder.EMPTY) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //沉浸式
            if (immersionBar == null) {
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    immersionBar = ImmersionBar.with(this).fitsSystemWindows(false);
                }else {
                    immersionBar = ImmersionBar.with(this)
                            .fitsSystemWindows(fitsSystemWindows)
                            .navigationBarColor(android.R.color.black);

                    if (fitsSystemWindows) {
                        immersionBar.statusBarColor(com.godrej.seethru.R.color.app_title_bg);
                    }
                }
                immersionBar
                        .statusBarDarkFont(darkFont, 0.2f)
                        .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                        .init();
            }
        }
    }
}
