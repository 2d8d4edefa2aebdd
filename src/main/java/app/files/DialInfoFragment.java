/*
 * Hosts three call-log pages in a ViewPager, in the order all activity, rings, motion, built by
 * DialPagerAdapter on the child fragment manager. Each page installs itself through one of the
 * three listener setters. This fragment then calls refresh on a page when it becomes selected, and
 * reset on the page that was left once a swipe comes to rest. It also owns the delete-all icon,
 * which after confirmation empties tb_call_log and refreshes the page on screen. The callbacks
 * call the listeners without null checks, so the pages must register before those callbacks run.
 */
package app.files;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.godrej.seethru.R;
import com.taltalia.qvlib.util.LogUtil;

import adapter.DialPagerAdapter;
import app.db.DeviceDatabase;

public class DialInfoFragment extends Fragment implements View.OnClickListener {


    public ViewPager dialViewPager;
    public RadioButton allActivityTxt, motionTxt, ringsTxt;
    public ImageView allActivityLine, motionLine, ringsLine;
    public ImageView iv_del_all;
    /**
     * Page index when the last drag began, or -1 before any drag; it is compared with the current
     * page once scrolling stops.
     */
    private int lastPageSlide=-1;
    private LinearLayout dialinfoTypelayout;
    private RadioGroup dialInfoTypeRadioGroup;
    /**
     * Slots filled by the child pages: page 0 uses the all-activity slot, page 1 the rings slot,
     * page 2 the motion slot.
     */
    private AllActivityListener onDiaInfoSideAllActivityListener;
    private RingsListener onDiaInfoSideRingsListener;
    private MotionListener onDiaInfoSideMotionListener;
    /**
     * Set in onAttach and used for colours and the delete-all dialog.
     */
    private Activity mainActivity;

    public void setOnDiaInfoSideAllActivityListener(AllActivityListener onDiaInfoSideAllActivityListener) {
        this.onDiaInfoSideAllActivityListener = onDiaInfoSideAllActivityListener;
    }

    public void setOnDiaInfoSideRingsListener(RingsListener onDiaInfoSideRingsListener) {
        this.onDiaInfoSideRingsListener = onDiaInfoSideRingsListener;
    }

    public void setOnDiaInfoSideMotionListener(MotionListener onDiaInfoSideMotionListener) {
        this.onDiaInfoSideMotionListener = onDiaInfoSideMotionListener;
    }


    /**
     * The page-change callback both refreshes and recolours the selected tab and resets the page
     * that was left.
     */
    private void bindPageListener() {
        dialViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Each case refreshes the page coming into view and checks its tab. Its label and
                // underline get the selected colour, while the other two get the normal colours.
                switch (position) {
                    case 0:
                        onDiaInfoSideAllActivityListener.refresh();
                        allActivityTxt.setChecked(true);
                        allActivityTxt.setTextColor(getResources().getColor(R.color.fm_fragment_text_selected));
                        ringsTxt.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
                        motionTxt.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
                        allActivityLine.setBackgroundColor(mainActivity.getResources().getColor(R.color.fm_fragment_text_selected));
                        ringsLine.setBackgroundColor(mainActivity.getResources().getColor(R.color.clr_normal));
                        motionLine.setBackgroundColor(mainActivity.getResources().getColor(R.color.clr_normal));
                        break;
                    case 1:
                        onDiaInfoSideRingsListener.refresh();
                        ringsTxt.setChecked(true);
                        ringsTxt.setTextColor(getResources().getColor(R.color.fm_fragment_text_selected));
                        allActivityTxt.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
                        motionTxt.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
                        allActivityLine.setBackgroundColor(mainActivity.getResources().getColor(R.color.clr_normal));
                        ringsLine.setBackgroundColor(mainActivity.getResources().getColor(R.color.fm_fragment_text_selected));
                        motionLine.setBackgroundColor(mainActivity.getResources().getColor(R.color.clr_normal));
                        break;
                    case 2:
                        onDiaInfoSideMotionListener.refresh();
                        motionTxt.setChecked(true);
                        motionTxt.setTextColor(getResources().getColor(R.color.fm_fragment_text_selected));
                        allActivityTxt.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
                        ringsTxt.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
                        allActivityLine.setBackgroundColor(mainActivity.getResources().getColor(R.color.clr_normal));
                        ringsLine.setBackgroundColor(mainActivity.getResources().getColor(R.color.clr_normal));
                        motionLine.setBackgroundColor(mainActivity.getResources().getColor(R.color.fm_fragment_text_selected));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag records the page it starts from.
                if (state == ViewPager.SCROLL_STATE_DRAGGING)
                    lastPageSlide = dialViewPager.getCurrentItem();

                // Example: a drag from page 0 to page 1 sets lastPageSlide to 0 when the drag
                // starts. At rest the current page is 1, so the all-activity page is reset and
                // lastPageSlide becomes 1. A drag that settles back on its starting page resets
                // nothing.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    LogUtil.e("---进入正常模式" + lastPageSlide);
                    if (lastPageSlide != dialViewPager.getCurrentItem()) {
                        // With -1, as before any drag, no case matches and only the stored index
                        // is updated.
                        switch (lastPageSlide) {
                            case 0:
                                onDiaInfoSideAllActivityListener.reset();
                                break;
                            case 1:
                                onDiaInfoSideRingsListener.reset();
                                break;
                            case 2:
                                onDiaInfoSideMotionListener.reset();
                                break;
                        }
                        lastPageSlide = dialViewPager.getCurrentItem();
                    }
                }

            }
        });
    }

    
    /**
     * The type selector row and its radio group stay hidden, and the three tab labels act as the
     * page switcher instead.
     */
    private void setupTabs() {
        dialinfoTypelayout.setVisibility(View.GONE);
        dialInfoTypeRadioGroup.setVisibility(View.GONE);
        allActivityTxt.setOnClickListener(this);
        ringsTxt.setOnClickListener(this);
        motionTxt.setOnClickListener(this);
        // Using the child fragment manager ties the pages' lifetime to this fragment, and makes
        // getParentFragment in the pages return this fragment.
        DialPagerAdapter dialPagerAdapter = new DialPagerAdapter(getChildFragmentManager());
        dialViewPager.setAdapter(dialPagerAdapter);
    }
    

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mainActivity = activity;
    }

    @Override
    public void onClick(View view) {
        // Each tab label moves the pager to its page. If the page actually changes, onPageSelected
        // also refreshes it and recolours the tabs.
        switch (view.getId()) {
            case R.id.tv_all_activity:
                onDiaInfoSideRingsListener.refresh();
                dialViewPager.setCurrentItem(0);
                break;
            case R.id.tv_rings:
                onDiaInfoSideAllActivityListener.refresh();
                dialViewPager.setCurrentItem(1);
                break;
            case R.id.tv_motion:
                // The motion tab's own refresh is skipped while page 0 is showing.
                if (dialViewPager.getCurrentItem() != 0)
                    onDiaInfoSideMotionListener.refresh();
                dialViewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i("onCreateView()");
        View view = inflater.inflate(R.layout.fragment_dial_info, null);
        dialViewPager = view.findViewById(R.id.dial_info_viewpager);
        allActivityTxt = view.findViewById(R.id.tv_all_activity);
        ringsTxt = view.findViewById(R.id.tv_rings);
        motionTxt = view.findViewById(R.id.tv_motion);
        allActivityLine = view.findViewById(R.id.line_all_activity);
        ringsLine = view.findViewById(R.id.line_rings);
        motionLine = view.findViewById(R.id.line_motion);
        iv_del_all = view.findViewById(R.id.iv_del_all);
        dialInfoTypeRadioGroup = view.findViewById(R.id.rg_alarm_type);
        dialinfoTypelayout = view.findViewById(R.id.ll_alarm_type);

        // Confirms before a delete that affects all three pages at once.
        iv_del_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mainActivity)
                        .setTitle(getString(R.string.CL_ConfirmDelete))
                        .setPositiveButton(getString(R.string.CL_OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // "where 1=1" matches every row, so the whole call log is removed
                                // whatever page is showing.
                                String sql = "delete from tb_call_log where 1=1";
                                DeviceDatabase db = new DeviceDatabase(mainActivity);
                                db.execSql(sql);
                                db.close();
                                // Only the page on screen reloads here; the others reload when
                                // they are selected or resumed.
                                switch (dialViewPager.getCurrentItem()) {
                                    case 0:
                                        LogUtil.e("0");
                                        onDiaInfoSideAllActivityListener.refresh();
                                        break;
                                    case 1:
                                        LogUtil.e("1");
                                        onDiaInfoSideRingsListener.refresh();
                                        break;
                                    case 2:
                                        LogUtil.e("2");
                                        onDiaInfoSideMotionListener.refresh();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.CL_Cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create().show();

            }
        });
        // Tabs and adapter are set up first, then the page listener, both after every view has
        // been found.
        setupTabs();
        bindPageListener();
        return view;
    }

    /**
     * Contract the pages implement: reset leaves any edit state, and refresh reloads the rows.
     */
    public interface TabListener {
        void reset();
        void refresh();
    }

    /**
     * The three empty subtypes keep the slots distinct, so a page class fills a given slot by the
     * type it implements.
     */
    public interface AllActivityListener extends TabListener {}

    public interface RingsListener extends TabListener {}

    public interface MotionListener extends TabListener {}
}
