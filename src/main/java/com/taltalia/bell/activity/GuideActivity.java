/*
 * Shows a three-page onboarding pager of images with a caption above the page indicator, and the
 * start button opens MainTabActivity and closes this screen. initData loads the drawables and
 * caption strings, wraps each drawable in a full-size ImageView, and hands the list to
 * ViewPagerAdapter. onPageSelected keeps the indicator and caption in step with the visible page.
 * guideImages and guideTitles are parallel arrays: index i of each belongs to page i.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.widget.BtnBeginEp;
import com.taltalia.bell.widget.ViewPagerIndicatorView;

import adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/** 显示文本说明 */
	private TextView descText;
	private ViewPagerIndicatorView indicator;
	private BtnBeginEp startButton;
	/** 导航界面图片资源数组 */
	private static int[] guideImages = {R.drawable.guide_display1,
			R.drawable.guide_display2, R.drawable.guide_display3};
	/**
	 * 导航文字描述数组
	 */
	private static int[] guideTitles = { R.string.GUIDE_More_locks,
			R.string.GUIDE_More_cameras,
			R.string.GUIDE_Quick_playback};
	private String[] pageTitles;
	private List<View> pageViews;
	private Drawable[] pageDrawables;
	/** 引导用的ViewPager */
	private ViewPager viewPager;
	private ViewPagerAdapter<View> pagerAdapter;
	private ImageView[] imageViews;

	@Override
	protected void initData() {
		pageTitles = new String[guideTitles.length];
		pageDrawables = new Drawable[guideImages.length];
		// The loop is bounded by the caption count but also indexes guideImages, so guideImages
		// must be at least as long as guideTitles.
		for (int i = 0; i < pageTitles.length; i++) {
			pageTitles[i] = getResources().getString(guideTitles[i]);
			pageDrawables[i] = getResources().getDrawable(guideImages[i]);
		}
		// The indicator's dot count comes from the captions, matching the page count only while
		// both arrays are the same length.
		indicator.setNumber(guideTitles.length);
		descText.setTextColor(getResources().getColor(R.color.guide_blue_tv));
		descText.setText(pageTitles[0]);
		
		imageViews = new ImageView[pageDrawables.length];
		pageViews = new ArrayList<View>();
		
		// One LayoutParams object is shared by every page's ImageView.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		for(int i=0; i<imageViews.length; i++) {
			imageViews[i] = new ImageView(this);
			imageViews[i].setLayoutParams(lp);
			imageViews[i].setImageDrawable(pageDrawables[i]);
			pageViews.add(imageViews[i]);
		}
		pagerAdapter = new ViewPagerAdapter<>(this, pageViews);
		viewPager.setAdapter(pagerAdapter);
		// onPageSelected indexes pageTitles by page position, so the pager must not hold more
		// pages than there are captions.
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	protected void initListeners() {
		startButton.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		viewPager = (ViewPager) findViewById(R.id.vp);
		indicator = (ViewPagerIndicatorView) findViewById(R.id.vpIndicator);
		startButton = (BtnBeginEp)findViewById(R.id.btnStart);
		descText = (TextView) findViewById(R.id.tvDescribe);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnStart:
			Intent mainIntent = new Intent(this, MainTabActivity.class);
			startActivity(mainIntent);
			// Finishing removes the guide from the back stack, so Back from the main screen does
			// not return here.
			this.finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFitsSystemWindows(false);
    	setDarkFont(true);
		// requestWindowFeature has to run before setContentView; Android rejects window features
		// requested after content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		initViews();
		initListeners();
		initData();
	
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		indicator.updateIndex(position);
		descText.setText(pageTitles[position]);
	}
}
