/*
 * Tests of the main tabs: the activity log with its pages and edit mode, the files grid with its
 * picture viewer, video player, share, gallery save and delete, and the settings and about
 * screens. Call rows are written straight into the database with logCall, and media files straight
 * into the application's image and video directories with saveMedia. openTab then launches the app
 * so that it reads them, and the tests check the lists, the files left on disk and the intents the
 * phone handed on. saveMedia sets the newest, video and oldest fields that the file tests assert
 * on.
 */
package com.taltalia.bell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.godrej.seethru.R;
import com.taltalia.bell.activity.AboutActivity;
import com.taltalia.bell.activity.ImagePagerActivity;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.activity.PlayVideoActvity;
import com.taltalia.bell.app.BellApplication;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapterWrapper;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.db.DeviceDatabase;
import app.files.DialInfoFragment;
import app.files.RingsLogFragment;

/**
 * The main tabs: the activity log, the files with their viewer and player, settings and about.
 */
public class MainTabsTest extends BellTest {
    /**
     * The three files saveMedia writes: newest and oldest are JPEG pictures a day apart and video
     * sits between them in time; each test writes them again.
     */
    private File newest;
    private File video;
    private File oldest;

    /**
     * Launch, wait 2500 ms for the start screen, pass it, then assert the main tabs are in front
     * before tapping the tab by its view id.
     */
    private void openTab(String tab) {
        phone.launch();
        phone.settle(2500);
        phone.tap("btnStart");
        phone.top(MainTabActivity.class);
        phone.tap(tab);
    }

    // ---- activity log ----

    private void logCall(String date, int ring) {
        // Every row belongs to the same bell gid with the refuse flag set to 1; the ring argument
        // goes to _is_call_in, which the pages use to sort rows.
        DeviceDatabase db = new DeviceDatabase(phone.app);
        db.execSqlWithArgs("insert into tb_call_log (_name,_gid,_date,_is_call_in,_is_refuse) values (?,?,?,?,?)",
                new Object[]{"Front", "100000001", date, ring, 1});
        db.close();
    }

    private int loggedCalls() {
        DeviceDatabase db = new DeviceDatabase(phone.app);
        // Counts rows straight from tb_call_log, so a delete is checked in the database and not
        // only in the list.
        android.database.Cursor c = db.rawQuery("select count(*) from tb_call_log", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    private void logThreeCalls() {
        // Ring flags are 1, 0 and 1 with the latest row last, which gives 3 rows on the all page,
        // 2 on the rings page and 1 on the motion page.
        logCall("2026-12-14 08:00:00", 1);
        logCall("2026-12-15 09:00:00", 0);
        logCall("2026-12-16 10:00:00", 1);
        openTab("iv_callLog");
    }

    @Test
    public void theActivityPagesListAllRingsAndMotionNewestFirst() {
        logThreeCalls();
        ListView all = (ListView) phone.view("calllist");
        assertEquals(3, all.getCount());
        // tv_call_date resolves to the first shown row, which must be the latest of the three
        // dates, so the list is newest first.
        assertEquals("2026-12-16 10:00:00", phone.text("tv_call_date"));
        phone.tap("tv_rings");
        // The log fragment is found among the activity's fragments by type, which gives access to
        // its pager and tabs.
        DialInfoFragment log = (DialInfoFragment) ((FragmentActivity) phone.top()).getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof DialInfoFragment).findFirst().get();
        assertEquals(1, log.dialViewPager.getCurrentItem());
        for (Fragment page : log.getChildFragmentManager().getFragments()) {
            ListView list = page.getView().findViewById(R.id.calllist);
            // Expected counts by page: a RingsLogFragment page has the 2 rows with ring flag 1, a
            // page whose class name starts with Motion has the 1 row with flag 0, and any other
            // page has all 3.
            assertEquals(page instanceof RingsLogFragment ? 2 : page.getClass().getSimpleName().startsWith("Motion") ? 1 : 3,
                    list.getCount());
        }
        // Moving the pager to page 2 by hand must also check the motion tab, so the tabs follow
        // the pager.
        log.dialViewPager.setCurrentItem(2);
        phone.settle();
        assertTrue(log.motionTxt.isChecked());
    }

    @Test
    public void editModeDeletesTheCheckedCallAndDeleteAllEmptiesTheLog() {
        logThreeCalls();
        // A long press on the first row enters edit mode with that row marked, which shows the
        // delete button.
        phone.longItem("calllist", 0);
        assertTrue(phone.shown("iv_del_main"));
        phone.tap("iv_del_main");
        phone.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        // Both the database and the list must drop to 2 rows after the confirmed delete.
        assertEquals(2, loggedCalls());
        assertEquals(2, ((ListView) phone.view("calllist")).getCount());
        phone.tap("iv_back_to_normal");
        phone.tap("iv_del_all");
        phone.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, loggedCalls());
        // After deleting everything the empty prompt is shown in place of the list.
        assertEquals("No activity yet", phone.text("fm_allactivity_isnull_prompt"));
    }

    // ---- files ----

    private void saveMedia() throws IOException {
        BellApplication app = (BellApplication) phone.app;
        // Names are 17-digit times, which the files tab groups by day: two files share one day and
        // the oldest file is on the day before, giving two headers.
        newest = new File(app.getImageDir(), "20261216101500000.jpeg");
        video = new File(app.getVideoDir(), "20261216093000000.mp4");
        oldest = new File(app.getImageDir(), "20261215080000000.jpeg");
        for (File jpeg : new File[]{newest, oldest}) {
            try (FileOutputStream out = new FileOutputStream(jpeg)) {
                // Each picture is a real 64x48 JPEG, so the grid and the viewer can decode it.
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        }
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The video file holds just an MP4 file-type box header; these tests rely on its name,
            // place and existence, not on decoding it.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        openTab("iv_file");
        phone.settle();
    }

    /** The grid's picture cells in the order shown. */
    private List<View> cells() {
        // Grid children are the rows laid out now, so only cells on the screen count.
        GridView grid = (GridView) phone.view("file_grid");
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Header cells have no thumbnail view, so this keeps only the file cells, in the order
            // laid out.
            if (grid.getChildAt(i).findViewById(R.id.iv_file_thumb) != null) {
                cells.add(grid.getChildAt(i));
            }
        }
        return cells;
    }

    private void tapOnce(View view) {
        // The down and up go straight to the view at (100, 100) in its own coordinates, 50 ms
        // apart, which reads as one tap to the pager.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        phone.settle();
    }

    private void tapCell(int n) {
        GridView grid = (GridView) phone.view("file_grid");
        // Adapter position = first visible position + the child's index, so cells().get(n) becomes
        // the position that phone.item taps.
        phone.item("file_grid", grid.getFirstVisiblePosition() + grid.indexOfChild(cells().get(n)));
    }

    @Test
    public void theFilesShowUnderTheirDaysAndTheViewerPagesPlaysAndDeletes() throws IOException {
        saveMedia();
        GridView grid = (GridView) phone.view("file_grid");
        // The grid adapter is two wrappers deep; the inner one knows the day headers.
        StickyGridHeadersSimpleAdapterWrapper days = (StickyGridHeadersSimpleAdapterWrapper)
                ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
        assertEquals(2, days.getNumHeaders());
        assertEquals("2026-12-16", ((android.widget.TextView) days.getHeaderView(0, null, grid)).getText().toString());
        assertEquals(3, cells().size());
        tapCell(0);
        phone.top(ImagePagerActivity.class);
        // Tapping the first cell opens the viewer on picture 1 of 3, so the viewer gets all three
        // files in grid order.
        assertEquals("1/3", phone.text("indicator"));
        phone.tap("iv_file_share");
        // The share intent must grant read permission on its URI so the receiving app can open the
        // file.
        assertTrue((phone.handedOn.get(0).getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        phone.swipe("pager", true);
        phone.swipe("pager", true);
        // Two swipes to the left move from item 1 to item 3.
        assertEquals("3/3", phone.text("indicator"));
        ViewPager pager = (ViewPager) phone.view("pager");
        // A single tap on the pager hides the title bar and a second tap shows it again before the
        // next swipe.
        tapOnce(pager);
        assertFalse(phone.view("rl_title").isShown());
        tapOnce(pager);
        // A swipe to the right goes back to item 2, the video, whose play button opens the player.
        phone.swipe("pager", false);
        phone.tap("iv_video_bg");
        VideoView player = phone.top(PlayVideoActvity.class).findViewById(R.id.videoView);
        // The player must be given the video's file path as its URI and be started, sized no wider
        // than the screen, and label the item 2/3.
        assertEquals(Uri.parse(video.getPath()), shadowOf(player).getVideoURIString() == null ? null : Uri.parse(shadowOf(player).getVideoURIString()));
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        assertTrue(player.getLayoutParams().width <= phone.app.getResources().getDisplayMetrics().widthPixels);
        assertEquals("2/3", phone.text("tv_video_play"));
        phone.tap("iv_back_video_play");
        phone.tap("iv_file_delete");
        phone.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        phone.top(MainTabActivity.class);
        phone.settle();
        // Deleting from the viewer removes the video file itself and leaves two cells after
        // returning to the grid.
        assertFalse(video.exists());
        assertEquals(2, cells().size());
    }

    @Test
    public void editModeSharesSavesAndDeletesTheSelectedFiles() throws IOException {
        saveMedia();
        phone.tap("iv_file_edit");
        // In edit mode a tap selects a cell instead of opening it; cells 0 and 2 are the two
        // pictures, and the title counts the selection.
        tapCell(0);
        tapCell(2);
        assertEquals("Files(2)", phone.text("tv_app_title_text"));
        phone.tap("iv_file_share");
        Intent share = phone.handedOn.get(0);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // A multi-file share must carry one content URI per selected file and grant read
        // permission on them.
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("content", uris.get(0).getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        tapCell(1);
        phone.tap("iv_file_share");
        assertEquals("*/*", phone.handedOn.get(1).getType());
        tapCell(1);
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // Both gallery inserts write into one buffer, one for each media id 1 and 2, so its size
        // is the sum of the two pictures' sizes when both were copied whole.
        for (int id = 1; id <= 2; id++) {
            shadowOf(phone.app.getContentResolver()).registerOutputStream(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), gallery);
        }
        phone.tap("iv_file_save");
        assertEquals("Saved to the gallery", phone.toast());
        assertEquals(newest.length() + oldest.length(), gallery.size());
        tapCell(2);
        // After the save, a tap on cell 2 and a confirmed delete must remove the oldest picture
        // and keep the newest on disk.
        phone.tap("iv_file_delete");
        phone.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        assertFalse(oldest.exists());
        assertTrue(newest.exists());
        assertEquals(2, cells().size());
    }

    @Test
    public void thePlayerKeepsItsPlaceWhenTheScreenIsMadeAgain() {
        // The player screen is built on its own with a uri and a num label, not started through
        // the phone.
        org.robolectric.android.controller.ActivityController<PlayVideoActvity> screen = org.robolectric.Robolectric.buildActivity(
                PlayVideoActvity.class, new Intent().putExtra("uri", Uri.parse("/clip.mp4")).putExtra("num", "1/1")).setup();
        ((VideoView) screen.get().findViewById(R.id.videoView)).seekTo(10000);
        screen.recreate();
        // After recreate the video resumes 1500 ms before where it was: a seek to 10000 comes back
        // at 8500.
        assertEquals(8500, ((VideoView) screen.get().findViewById(R.id.videoView)).getCurrentPosition());
    }

    // ---- settings and about ----

    @Test
    public void theAlarmBoxesKeepTheirStateAcrossARestart() {
        openTab("iv_setting_main");
        phone.tap("cb_alarm_sound");
        phone.tap("cb_alarm_vibration");
        // relaunch finishes every screen and opens the app again, so the checked state must come
        // from storage, not from the old screens.
        phone.relaunch();
        phone.settle(2500);
        phone.tap("iv_setting_main");
        assertTrue(((android.widget.CheckBox) phone.view("cb_alarm_sound")).isChecked());
        assertTrue(((android.widget.CheckBox) phone.view("cb_alarm_vibration")).isChecked());
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyPolicy() {
        openTab("iv_setting_main");
        phone.tap("ll_about");
        phone.top(AboutActivity.class);
        // Only the version name's start and the opening parenthesis are checked, so the text in
        // the parentheses may vary.
        assertTrue(phone.text("tv_version").startsWith("1.0.9 ("));
        phone.tap("bt_privacy_policy");
        // The policy link names no component, so the phone hands it on instead of starting a
        // screen, and it is the first intent in handedOn.
        Intent view = phone.handedOn.get(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/privacy", view.getDataString());
    }

    @Test
    public void exitAsksThenClosesEveryScreen() {
        openTab("iv_setting_main");
        phone.tap("ll_exit");
        phone.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        // After the confirmed exit every screen has finished and the phone's stack is empty, so
        // top() is null.
        assertNull(phone.top());
    }
}
