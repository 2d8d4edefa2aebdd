/*
 * Tests of a saved doorbell's live view and of playing a bell's recording from the call log, each
 * driven through the inherited phone by taps, waits and direct looks into the app's state. Most
 * tests first reach the live view through openLiveView, which saves a bell row, launches the app,
 * passes the start screen and taps the first LAN list row. They then check what the screen shows,
 * the files written under the application's image, video and thumbnail directories, and the
 * counters and flags that the Doorbells registry keeps for that gid. Private members such as the
 * player field and the playVideo method are reached by reflection.
 */
package com.taltalia.bell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.activity.PlayVideoRemoteActivity;
import com.taltalia.bell.activity.PreviewActivity;
import com.taltalia.bell.app.BellApplication;

import org.junit.Test;

import java.io.File;

import app.db.DeviceDatabase;
import glnk.Doorbells;

/**
 * The live view of a saved bell, and playback of a bell's recording.
 */
public class LiveViewTest extends BellTest {

    /**
     * The bell row must exist before launch so that the LAN list has a first row to tap. The 2500
     * ms settle lets the start screen finish its work before btnStart is tapped. The 1500 ms
     * settle gives the connection clock time before top(PreviewActivity.class) asserts that the
     * live view is in front.
     */
    private PreviewActivity openLiveView(String gid) {
        phone.saveBell(gid, "Front");
        phone.launch();
        phone.settle(2500);
        phone.tap("btnStart");
        phone.item("lanListview", 0);
        phone.settle(1500);
        return phone.top(PreviewActivity.class);
    }

    private static File[] files(String dir) {
        // File.listFiles returns null when the directory does not exist or is not a directory, so
        // an empty array stands in and a count assertion fails on the count rather than on a null.
        File[] files = new File(dir).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void aTappedBellShowsLiveVideoWithItsDataRate() throws Exception {
        PreviewActivity preview = openLiveView("100000001");
        // The player field is private, so reflection reads the live player to check that it has
        // produced a frame.
        java.lang.reflect.Field player = PreviewActivity.class.getDeclaredField("player");
        player.setAccessible(true);
        assertNotNull(((glnk.media.GlnkPlayer) player.get(preview)).getFrame());
        // The rate must be a positive whole number without a leading zero: "12KB/s" matches,
        // "0KB/s" and "012KB/s" do not.
        assertTrue(phone.text("tvSpeed").matches("[1-9][0-9]*KB/s"));
        assertFalse(phone.shown("tv_statue"));
        // The thumbnail is written by background work, so this waits up to 8 s of real time for
        // the file gid/gid.jpeg under the thumbnail directory.
        assertTrue(phone.waitFor(() -> new File(((BellApplication) phone.app).getDevThumbnailDir(), "100000001/100000001.jpeg").exists(), 8000));
        phone.tap("iv_back");
        android.widget.ImageView thumbnail = (android.widget.ImageView) phone.view("iv_dev_thumbnail");
        // After going back to the list, the bell's thumbnail view must no longer show the default
        // drawable, which shows that the saved JPEG was loaded into it.
        assertNotEquals(com.godrej.seethru.R.drawable.device_thumbnail_default,
                org.robolectric.Shadows.shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aSnapshotIsAJpegThatTheFilesTabShows() {
        openLiveView("100000001");
        phone.tap("imagebtn_screenshot");
        assertEquals("Picture saved", phone.toast());
        File[] pictures = files(((BellApplication) phone.app).getImageDir());
        assertEquals(1, pictures.length);
        // A snapshot name is exactly 17 digits followed by .jpeg, and it must be the only file in
        // the image directory.
        assertTrue(pictures[0].getName().matches("\\d{17}\\.jpeg"));
        phone.back();
        phone.tap("iv_file");
        phone.settle();
        // The files grid wraps its adapter in the sticky header wrapper, so the count comes from
        // the wrapped adapter and counts the one picture, not the header cells.
        assertEquals(1, ((com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper)
                ((android.widget.GridView) phone.view("file_grid")).getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void recordingThenStoppingLeavesAnMp4OfTheStream() {
        openLiveView("100000001");
        phone.tap("imagebtn_video_recording");
        // The first tap starts recording and the second stops it, with 3 s of clock between them
        // so that stream data reaches the file; the file must then be a non-empty .mp4.
        phone.settle(3000);
        phone.tap("imagebtn_video_recording");
        assertEquals("Recording saved", phone.toast());
        File[] videos = files(((BellApplication) phone.app).getVideoDir());
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4"));
        assertTrue(videos[0].length() > 0);
    }

    @Test
    public void theStreamModePopupSwitchesTheBell() {
        openLiveView("100000001");
        phone.tap("ibt_switch_preview_mode");
        android.widget.ListView list = phone.popup().getContentView().findViewById(com.godrej.seethru.R.id.lv_adddev);
        // The item at position 2 of the stream mode popup's list must set the bell's streamMode to
        // 1.
        list.performItemClick(list, 2, 2);
        phone.settle();
        assertEquals(1, Doorbells.get("100000001").streamMode);
    }

    @Test
    public void theRightDoorPasswordUnlocksAndAWrongOneSendsNothing() {
        openLiveView("100000001");
        phone.tap("iv_unlock");
        // A one-key entry is refused with a message and must not reach the bell: its unlockCount
        // stays 0.
        phone.tap("iv_key9");
        phone.tap("bt_go_3");
        assertEquals("Wrong door password", phone.text("tv_show_pwd"));
        assertEquals(0, Doorbells.get("100000001").unlockCount);
        phone.tap("iv_scroll_to_right");
        phone.tap("iv_unlock");
        // The keypad is opened again and the four keys are entered in order; only this entry
        // unlocks, so unlockCount becomes 1 and lastLock 0.
        for (String key : new String[]{"iv_key1", "iv_key2", "iv_key3", "iv_key4"}) {
            phone.tap(key);
        }
        phone.tap("bt_go_3");
        assertEquals("Door unlocked", phone.text("tv_show_pwd"));
        assertEquals(1, Doorbells.get("100000001").unlockCount);
        assertEquals(0, Doorbells.get("100000001").lastLock);
    }

    @Test
    public void aWrongStoredPasswordShowsThePasswordError() {
        phone.saveBell("100000002", "Side");
        DeviceDatabase db = new DeviceDatabase(phone.app);
        // The saved row's password is changed before launch, so the bell turns down the login and
        // the live view shows the login error in tv_statue instead of video.
        db.execSqlWithArgs("update tb_device set _passwd=? where _gid=?", new Object[]{"0000", "100000002"});
        db.close();
        phone.launch();
        phone.settle(2500);
        phone.tap("btnStart");
        phone.item("lanListview", 0);
        phone.settle(1500);
        assertEquals("Wrong user name or password", phone.text("tv_statue"));
    }

    @Test
    public void holdingTalkOpensTheBellsTalkChannel() {
        openLiveView("100000001");
        // press leaves the finger down, so talking holds only while the press lasts and must end
        // when release lifts it.
        phone.press("realplay_talk_btn");
        assertTrue(Doorbells.get("100000001").talking);
        assertTrue(phone.shown("talking_time_show"));
        phone.release("realplay_talk_btn");
        assertFalse(Doorbells.get("100000001").talking);
    }

    @Test
    public void aTalkReplyAfterTheStopIsIgnored() {
        openLiveView("100000001");
        android.view.View talk = phone.view("realplay_talk_btn");
        long t = android.os.SystemClock.uptimeMillis();
        // Only a down event is sent, so the talk request is still open when Stop is clicked; the
        // Play button must then be shown, which means a late talk reply has not turned playback
        // back on.
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        phone.view("imagebtn_Stop").performClick();
        phone.settle();
        assertTrue(phone.shown("imagebtn_Play"));
    }

    @Test
    public void aSecondStartStopsThePlayerItReplaces() throws Exception {
        PreviewActivity preview = openLiveView("100000001");
        java.lang.reflect.Field player = PreviewActivity.class.getDeclaredField("player");
        player.setAccessible(true);
        glnk.media.GlnkPlayer first = (glnk.media.GlnkPlayer) player.get(preview);
        // Calling the private playVideo a second time must put a new player in the field and stop
        // the one it replaced.
        java.lang.reflect.Method play = PreviewActivity.class.getDeclaredMethod("playVideo");
        play.setAccessible(true);
        play.invoke(preview);
        phone.settle(1500);
        assertNotEquals(first, player.get(preview));
        assertFalse(first.isPlaying());
    }

    @Test
    public void theLiveViewStopsAfter90SecondsConnected() {
        openLiveView("100000001");
        // 92000 ms of looper clock (92050 in 50 ms steps) goes a little past the 90 s limit, so
        // the timeout must already have fired.
        phone.settle(92000);
        assertEquals("The preview stopped after 90 seconds", phone.text("tv_statue"));
    }

    @Test
    public void aRecordingOfTheCallLogPlaysAndEnds() {
        phone.saveBell("100000001", "Front");
        DeviceDatabase db = new DeviceDatabase(phone.app);
        // The call log row gets a recording file name plus a login, which lets its row open remote
        // playback of that recording.
        db.execSqlWithArgs("insert into tb_call_log (_name,_gid,_date,_is_call_in,_is_refuse,_file_name,_username,_passwd) values (?,?,?,?,?,?,?,?)",
                new Object[]{"Front", "100000001", "2026-12-16 12:00:00", 1, 1, "2026-12-16 12:00:00", "admin", "1234"});
        db.close();
        phone.launch();
        phone.settle(2500);
        phone.tap("btnStart");
        phone.tap("iv_callLog");
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The default time zone is fixed while the row is opened and the total time is read, so
        // the time text does not depend on the machine's zone.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            phone.item("calllist", 0);
            phone.top(PlayVideoRemoteActivity.class);
            phone.settle(2000);
            assertEquals("00:15", phone.text("remote_play_total_time"));
        } finally {
            // The zone is restored in finally, so a failed assertion cannot leave the changed zone
            // to later tests.
            java.util.TimeZone.setDefault(zone);
        }
        // Once playback ends the player screen must close by itself, so this waits up to 30 s of
        // real time for the main tabs to be in front again.
        assertTrue(phone.waitFor(() -> phone.top() instanceof MainTabActivity, 30000));
    }
}
