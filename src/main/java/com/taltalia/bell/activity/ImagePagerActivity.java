/*
 * Shows a swipeable viewer for a list of media items passed in the launching intent, opening at a
 * given index, with back, save, share and delete actions on the visible image. onCreate calls
 * initViews, initData and initListeners in that order: initData needs the pager and edit bar found
 * by initViews, and it sets the adapter, the indicator text and the edit bar height. currentIndex
 * tracks the visible page, is updated on each page selection, and is read by the save, share and
 * delete actions. A confirmed single tap switches between a white mode that shows the title and
 * edit bars and a black mode that hides them. In landscape the window goes full screen, and the
 * viewer switches to black after two seconds if it is still white.
 */
package com.taltalia.bell.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.utils.HackyViewPager;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvMediaStoreUtil;
import com.taltalia.qvlib.util.QvPermissionUtils;
import com.taltalia.qvlib.util.ScreenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.model.MediaItem;

import app.files.ImageDetailFragment;

import app.core.DeviceIdHelper;
import app.core.AppUtils;
import app.core.FileUtil;

public class ImagePagerActivity extends BaseActivity implements View.OnClickListener {
  /**
   * white shows the title and edit bars on a white background, and black hides them on a black
   * one; only toggleDisplayMode switches between the two.
   */
  public enum DisplayMode {
    white,
    black
  }

  /**
   * Replaced in initData by the list from the "image_urls" extra, and indexed by currentIndex in
   * every file action.
   */
  private List<MediaItem> images = new ArrayList<>();
  private LinearLayout editBar;
  /**
   * Holds the edit bar's layout params, which are fetched again and given a new height whenever
   * the orientation is applied.
   */
  private ViewGroup.LayoutParams editBarParams;
  private GestureDetector gestureDetector;
  private ImageView shareButton;
  private ImageView deleteButton;
  private TextView indicatorText;
  private ImageView backButton;
  private ImageView saveButton;
  private RelativeLayout rootLayout, titleBar;
  /**
   * Read once in initData, so later edit bar heights are based on the screen height measured at
   * start.
   */
  private int screenHeight;
  private DisplayMode displayMode;
  /**
   * Starts at the "image_index" extra and then follows the pager through onPageSelected.
   */
  private int currentIndex;
  private HackyViewPager pager;

  /**
   * onSingleTapConfirmed fires only after the detector has ruled out a double tap, so a double tap
   * on an image does not toggle the bars.
   */
  private class TapListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      toggleDisplayMode();
      return true;
    }
  }

  /**
   * Creates one ImageDetailFragment per item on demand; the pager asks for a position's fragment
   * through getItem.
   */
  private class ImagePagerAdapter extends FragmentStatePagerAdapter {

    public List<MediaItem> items;

    public ImagePagerAdapter(FragmentManager fm, List<MediaItem> fileList) {
      super(fm);
      this.items = fileList;
    }

    @Override
    public int getCount() {
      // A missing list gives zero pages instead of a NullPointerException.
      return items == null ? 0 : items.size();
    }

    @Override
    public Fragment getItem(int position) {
      return ImageDetailFragment.newInstance(items.get(position));
    }
  }

  @Override
  protected void initData() {
    screenHeight = ScreenUtil.getScreenHeight(this);
    if (this.getIntent() != null) {
      Bundle bd = this.getIntent().getExtras();
      if (bd != null) {
        // The cast is unchecked: a value that is not a List fails here with ClassCastException,
        // and the type of its elements is not checked.
        images = (List<MediaItem>) bd.get("image_urls");
        // Defaults to the first image when the extra is absent.
        currentIndex = getIntent().getIntExtra("image_index", 0);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), images);
        pager.setAdapter(adapter);
        indicatorText = (TextView) findViewById(R.id.indicator);
        // The indicator is 1-based: currentIndex 2 in a list of 5 is formatted with 3 and 5
        // through the viewpager_indicator string.
        String text = getString(R.string.viewpager_indicator, currentIndex + 1, pager.getAdapter().getCount());
        indicatorText.setText(text);
        gestureDetector = new GestureDetector(this, new TapListener());
        pager.setGestureDetector(gestureDetector);
        // This is called after setAdapter so the pager already has pages to move to.
        pager.setCurrentItem(currentIndex);
        displayMode = DisplayMode.white;
        editBarParams = editBar.getLayoutParams();
        // Integer arithmetic: a 1920-pixel screen gives 1920 * 23 / 264 = 167 pixels.
        editBarParams.height = screenHeight * 23 / 264;
        editBar.setLayoutParams(editBarParams);
      } else {
        // Without extras there is nothing to show, so the screen closes.
        this.finish();
      }
    } else {
      this.finish();
    }
  }

  @Override
  protected void initListeners() {
    shareButton.setOnClickListener(this);
    deleteButton.setOnClickListener(this);
    backButton.setOnClickListener(this);
    saveButton.setOnClickListener(this);
    pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrollStateChanged(int state) {

      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // Keeps the indicator and currentIndex in step with swipes, so the file actions act on the
        // image the user is looking at.
        CharSequence text = getString(R.string.viewpager_indicator, position + 1, pager.getAdapter().getCount());
        indicatorText.setText(text);
        currentIndex = position;
      }
    });
  }

  @Override
  protected void initViews() {
    pager = (HackyViewPager) findViewById(R.id.pager);
    editBar = (LinearLayout) findViewById(R.id.ll_edit);
    shareButton = (ImageView) findViewById(R.id.iv_file_share);
    deleteButton = (ImageView) findViewById(R.id.iv_file_delete);
    rootLayout = (RelativeLayout) findViewById(R.id.rl);
    backButton = (ImageView) findViewById(R.id.iv_back);
    titleBar = (RelativeLayout) findViewById(R.id.rl_title);
    saveButton = (ImageView) findViewById(R.id.iv_file_save);
    // The save button is shown only when DeviceIdHelper.isAndroidQ() returns true; otherwise it
    // takes no space in the layout.
    saveButton.setVisibility(DeviceIdHelper.isAndroidQ() ? View.VISIBLE : View.GONE);
  }

  /**
   * Called by the tap listener and by the delayed landscape task. The status bar colour is changed
   * only when immersionBar is not null.
   */
  public void toggleDisplayMode() {
    if (displayMode == DisplayMode.white) {
      displayMode = DisplayMode.black;
      rootLayout.setBackgroundColor(Color.BLACK);
      editBar.setVisibility(View.GONE);
      titleBar.setVisibility(View.GONE);
      if (immersionBar!=null)
        immersionBar.statusBarColor(R.color.black_bg).init();
    } else if (displayMode == DisplayMode.black) {
      displayMode = DisplayMode.white;
      rootLayout.setBackgroundColor(Color.WHITE);
      editBar.setVisibility(View.VISIBLE);
      titleBar.setVisibility(View.VISIBLE);
      if (immersionBar!=null)
        immersionBar.statusBarColor(R.color.app_title_bg).init();
    }
  }

  /**
   * Called from onResume and onConfigurationChanged. Orientations other than landscape and
   * portrait leave the window and the bar unchanged.
   */
  public void applyOrientation(int orientation){
    switch (orientation) {
      case Configuration.ORIENTATION_LANDSCAPE:
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        editBarParams = editBar.getLayoutParams();
        // On a 1920-pixel screen the landscape bar is 1920 / 7 = 274 pixels.
        editBarParams.height = screenHeight/7;
        editBar.setLayoutParams(editBarParams);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            // The mode is checked again when the task runs, so a tap during the two seconds that
            // already hid the bars is not undone.
            if (displayMode==DisplayMode.white) {
              toggleDisplayMode();
            }
          }
        },2000);
        break;
      case Configuration.ORIENTATION_PORTRAIT:
        // Leaving landscape clears full screen and restores the same bar height that initData
        // sets.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        editBarParams = editBar.getLayoutParams();
        editBarParams.height = screenHeight*23/264;
        editBar.setLayoutParams(editBarParams);
        break;
    }
  }
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_back://返回
        this.finish();
        break;
      case R.id.iv_file_save://保存到系统相册
        // The return value decides whether the success or the failure toast is shown.
        boolean saved = QvMediaStoreUtil.SaveFile(this, new File(images.get(currentIndex).getPath()));
        LogUtil.i("save ret " + saved);
        showToastById(saved ? R.string.DM_Device_Save : R.string.DM_Operation_Fail);
        break;
      case R.id.iv_file_share:// 分享
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The MIME type is derived from the file's absolute path.
        shareIntent.setType(
                AppUtils.getMimeType(new File(images.get(currentIndex).getPath()).getAbsolutePath()));
        FileUtil.attachFile(this, shareIntent, images.get(currentIndex).getPath());
        // The share intent is started only if some activity can handle it, which avoids
        // ActivityNotFoundException.
        if (AppUtils.isIntentResolvable(getApplicationContext(), shareIntent)){
          startActivity(shareIntent);
        }
        break;

      case R.id.iv_file_delete:// 删除
        // The storage permission is requested only after the user confirms. When the file is
        // deleted, result code 200 is returned and the activity finishes.
        AlertDialog alertDialog = new AlertDialog.Builder(ImagePagerActivity.this)
                .setTitle(getString(R.string.DM_Confirm_to_delete))
                .setPositiveButton(getString(R.string.FM_DeleteFile), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    QvPermissionUtils.externalStorage(ImagePagerActivity.this,
                            new QvPermissionUtils.SimpleRequestPermission(ImagePagerActivity.this) {
                              @Override
                              public void onRequestPermissionSuccess() {
                                // Deletes the file at currentIndex; if the delete fails, a toast
                                // is shown and the viewer stays open.
                                File deleteFile = new File(images.get(currentIndex).getPath());
                                if (!deleteFile.delete()) {
                                  showToastById(R.string.DM_Operation_Fail);
                                  return;
                                }
                                Intent intent = new Intent();
                                intent.putExtra("key", "value");
                                setResult(200, intent);
                                ImagePagerActivity.this.finish();
                              }
                            });
                  }
                })
                .setNegativeButton(getString(R.string.CL_Cancel), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }
                }).create();
        alertDialog.show();
        break;
    }

  }
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Reapplies the full-screen flags and the edit bar height for the new orientation.
    applyOrientation(newConfig.orientation);
  }

  /**
   * 配置Activity并启动交互
   * @param savedInstanceState 若Activity被回收并从新创建保存的状态Bundle
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setImmersionEnabled(true);
    setContentView(R.layout.image_detail_pager);
    //如果是重新创建，从保存的状态中恢复当前引动条目
    if (savedInstanceState != null) {
      // Reads the pager position stored by onSaveInstanceState.
      currentIndex = savedInstanceState.getInt("STATE_POSITION");
    }
    initViews();
    initData();
    // This runs after initData because the page listener writes to indicatorText, which initData
    // looks up.
    initListeners();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Applies the current orientation on every resume, so a viewer opened in landscape also goes
    // full screen and hides the bars.
    applyOrientation(getResources().getConfiguration().orientation);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // The pager's live position is saved under the key that onCreate reads back.
    outState.putInt("STATE_POSITION", pager.getCurrentItem());
    super.onSaveInstanceState(outState);
  }

}
