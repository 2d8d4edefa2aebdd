/*
 * Acts as the phone and its user for the app under Robolectric, keeping its own back stack of
 * activity controllers. Each settle runs the main looper in 50 ms clock steps and then picks up
 * what the app started, stopped or finished. The app's startActivity, startService and finish
 * calls only become lifecycle steps there, through start and finishScreens. The started and
 * resumed sets make sure each screen gets each pause, stop, restart or resume call once, in the
 * order Android uses. The user methods find views through windows(), which puts the popup first,
 * then the dialog, then the screen. screen and photo report what is currently in front, and
 * resetStatics clears static state between tests.
 */
package com.taltalia.bell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.DeviceIdHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the app under Robolectric, as a phone and its user would: grants the
 * permissions the manifest asks for, starts activities and services the app starts (one task,
 * launch modes, results), runs the main looper with the clock, taps and types on the screen, and
 * prints or photographs what is shown.
 */
public class Phone {
    /**
     * Every controller, service and system shadow below belongs to this one Robolectric
     * application.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Screens from bottom to top; the last element is the one in front.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * A screen started for a result mapped to {calling activity, request code}, read when that
     * screen finishes.
     */
    private final Map<Activity, Object[]> callers = new HashMap<>();
    /**
     * One running controller per service component, so a second start delivers a new command to
     * the same instance.
     */
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Starts for a result collected during one handleStarts pass, matched there against plain
     * starts by identity.
     */
    private final List<ShadowActivity.IntentForResult> forResults = new ArrayList<>();
    /** What the app handed on to other apps (share, browser...). */
    public final List<Intent> handedOn = new ArrayList<>();
    /**
     * How many toasts screen() has already reported, so that only a newer toast is printed.
     */
    private int toasts;
    /**
     * The notification last reported by screen(), so the same notification is not printed twice.
     */
    private Notification lastNotification;
    /**
     * Numbers the photos, giving 01_, 02_ and so on as file name prefixes.
     */
    private int shots;
    /** The screens that are started (visible) and resumed (in front), each once, as Android keeps them. */
    private final java.util.Set<ActivityController<? extends Activity>> started = new java.util.HashSet<>();
    /**
     * A controller is in resumed only while it is in front and taking input; pause, hide and show
     * keep both sets in step with the calls made.
     */
    private final java.util.Set<ActivityController<? extends Activity>> resumed = new java.util.HashSet<>();
    /** The orientation each screen was last given. */
    private final Map<ActivityController<? extends Activity>, Integer> orientations = new HashMap<>();
    /** The sounds the app has made. */
    private final List<android.media.MediaPlayer> players = new ArrayList<>();
    /**
     * The data source of the system's default ring tone, compared in screen() to tell the ring
     * tone from other sounds.
     */
    private final org.robolectric.shadows.util.DataSource ringTone = org.robolectric.shadows.util.DataSource.toDataSource(
            app, android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_RINGTONE));
    /** In the start the clock runs no faster than the wall clock, so background work keeps pace as on a phone. */
    public boolean realTime;

    /**
     * Runs once per instance, before the app starts anything.
     */
    public Phone() {
        // Mounted external storage lets the app's media directories be created.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        try {
            // All permissions the manifest requests are granted up front, so no permission screen
            // is ever shown.
            String[] declared = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app).grantPermissions(declared);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // another app on the phone takes a share of any type
        ComponentName share = new ComponentName("com.example.messages", "com.example.messages.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
        } catch (android.content.IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        // The filter is attached to the share activity, so a resolve query matches it.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
        // the phone's default ring tone, a sound of 3 s its player plays
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(ringTone, new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        // The ring tone gets a 3000 ms duration, and every MediaPlayer the app creates is recorded
        // for screen() to report.
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Opens the app from the launcher. */
    public Activity launch() {
        // The launcher intent has no caller and no request code, so nothing is sent back when the
        // first screen finishes.
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
        settle();
        return top();
    }

    /** The user leaves every screen, then opens the app again from the launcher. */
    public Activity relaunch() {
        // Works on a copy of the stack; finish() only marks the screens, and the settle that
        // follows lets finishScreens pause, stop and destroy them before the new launch.
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            c.get().finish();
        }
        settle();
        return launch();
    }

    /** Starts a screen the way the app's own intent would. */
    public Activity open(Intent intent) {
        // The current top is passed as caller, but with request code -1 no result is routed back.
        start(intent, top(), -1);
        settle();
        return top();
    }

    public Activity top() {
        // Null when no screen is open, for example after every screen has finished.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        // Throws an AssertionError naming the expected and the actual screen, so a test fails on
        // the wrong screen rather than on a cast.
        Activity a = top();
        if (!type.isInstance(a)) {
            throw new AssertionError("expected " + type.getSimpleName() + " but the screen is "
                    + (a == null ? "none" : a.getClass().getSimpleName()));
        }
        return (T) a;
    }

    /** Runs the main looper for this much clock time, letting background work finish too. */
    public void settle(long millis) {
        // begin is the wall time at the start, used only when realTime paces the steps.
        long begin = System.currentTimeMillis();
        // The bound is inclusive, so settle(600) runs 13 steps or 650 ms of clock, and settle(0)
        // still runs one 50 ms step.
        for (long t = 0; t <= millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // With realTime each step sleeps until the wall clock reaches begin + t + 50 and at
            // least 3 ms; otherwise it sleeps 3 ms so background threads can run.
            pause(realTime ? Math.max(3, begin + t + 50 - System.currentTimeMillis()) : 3);
            // After each step the phone starts what the app asked for and then applies the top
            // screen's orientation.
            handleStarts();
            turn();
        }
    }

    /** The phone turns when the shown screen asks for the other orientation; else it is held upright. */
    private void turn() {
        // With no screen there is no orientation to follow.
        if (stack.isEmpty()) {
            return;
        }
        ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
        int asked = c.get().getRequestedOrientation();
        // Requested orientations 0, 6, 8 and 11 are the platform's landscape, sensor landscape,
        // reverse landscape and user landscape values; any other value, including unspecified,
        // keeps the phone upright.
        boolean land = asked == 0 || asked == 6 || asked == 8 || asked == 11;
        int orientation = land ? android.content.res.Configuration.ORIENTATION_LANDSCAPE
                : android.content.res.Configuration.ORIENTATION_PORTRAIT;
        // Qualifiers change only on a real change, so an upright screen over an upright phone
        // leaves the resources as they are.
        if (app.getResources().getConfiguration().orientation != orientation) {
            RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        }
        // put returns the screen's previous orientation; a configuration change is sent only when
        // that differs or was never recorded, so each turn is delivered to the screen once.
        if (!Integer.valueOf(orientation).equals(orientations.put(c, orientation))) {
            c.configurationChange(new android.content.res.Configuration(app.getResources().getConfiguration()));
        }
    }

    public void settle() {
        settle(600);
    }

    /** Runs until the condition holds, for at most this much real time. */
    public boolean waitFor(BooleanSupplier condition, long realMillis) {
        // The limit is in wall time, not looper clock.
        long end = System.currentTimeMillis() + realMillis;
        while (System.currentTimeMillis() < end) {
            // Each round runs three 50 ms steps (t = 0, 50, 100) and then tests the condition.
            settle(100);
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        // One last test after the deadline, so a condition that became true during the final round
        // still counts.
        return condition.getAsBoolean();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void handleStarts() {
        ShadowActivity.IntentForResult forResult;
        // Starts for a result are drained first so that the plain starts below can be matched
        // against them.
        while ((forResult = shadowOf(app).getNextStartedActivityForResult()) != null) {
            forResults.add(forResult);
        }
        Intent intent;
        // Every activity start also shows up in the plain queue; a start counts as for a result
        // only when the same Intent object was recorded for a result, and the last match gives its
        // request code.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            int requestCode = -1;
            for (ShadowActivity.IntentForResult r : forResults) {
                if (r.intent == intent) {
                    requestCode = r.requestCode;
                }
            }
            // The screen in front at this moment is the caller that receives any result.
            start(intent, top(), requestCode);
        }
        // Cleared each pass, so a start for a result pairs only with starts seen in the same pass.
        forResults.clear();
        // Started services are created once per component; later starts of the same component
        // reuse the controller.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
        }
        // Stopping a service that is not running does nothing.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = services.remove(intent.getComponent());
            if (c != null) {
                c.destroy();
            }
        }
        // Finished screens are handled last, after the starts they may have made.
        finishScreens();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Activity caller, int requestCode) {
        // An intent without a component, or for another package, cannot start one of the app's
        // screens.
        ComponentName component = intent.getComponent();
        // Such intents are printed and added to handedOn for the tests to inspect.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("  (the phone hands on to another app: " + intent + ")");
            handedOn.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int existing = -1;
        // Keeps the highest index of a screen of the same class, that is the instance nearest the
        // front.
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get().getClass() == type) {
                existing = i;
            }
        }
        ActivityInfo info = activityInfo(component);
        // The manifest launch mode: 1 is singleTop and 2 is singleTask; any other value, or no
        // activity info, counts as standard.
        String launchMode = info == null ? "standard" : info.launchMode == 1 ? "singleTop" : info.launchMode == 2 ? "singleTask" : "standard";
        // CLEAR_TOP is handled like singleTask: the screens above the existing instance are
        // removed.
        boolean singleTask = "singleTask".equals(launchMode)
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean reorder = (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0;
        // An existing instance is reused for singleTask or CLEAR_TOP, for REORDER_TO_FRONT, or for
        // singleTop when it is already in front; otherwise a new instance is created.
        if (existing >= 0 && (singleTask || reorder
                || ("singleTop".equals(launchMode) && existing == stack.size() - 1))) {
            ActivityController<? extends Activity> target = stack.get(existing);
            ActivityController<? extends Activity> old = stack.get(stack.size() - 1);
            // The screen in front is paused before any other change unless it is the one being
            // reused.
            if (old != target) {
                pause(old);
            }
            if (singleTask) {
                // Each screen above the target is finished, stopped and destroyed from the top
                // down, so the target ends in front.
                while (stack.size() - 1 > existing) {
                    ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
                    c.get().finish();
                    hide(c);
                    c.destroy();
                }
            } else {
                // Reorder moves the instance to the front and hides the screen that was in front.
                stack.remove(existing);
                stack.add(target);
                if (old != target) {
                    hide(old);
                }
            }
            // The reused instance gets the intent through onNewIntent and is then restarted if
            // stopped and resumed.
            target.newIntent(intent);
            show(target);
            return;
        }
        // A new screen: the old front is paused before it is created and stopped only after it is
        // shown, the order Android uses.
        ActivityController<? extends Activity> old = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (old != null) {
            pause(old);
        }
        ActivityController<? extends Activity> created = Robolectric.buildActivity(type, intent);
        // A fixed orientation from the manifest is set before setup, so turn() sees it on the next
        // settle.
        if (info != null && info.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            created.get().setRequestedOrientation(info.screenOrientation);
        }
        stack.add(created);
        // A result route is recorded only for starts for a result, with a caller and a request
        // code of 0 or more.
        if (caller != null && requestCode >= 0) {
            callers.put(created.get(), new Object[]{caller, requestCode});
        }
        // setup takes the screen through create, start and resume.
        created.setup();
        // The current orientation is recorded so that turn() sends a change only when it differs.
        orientations.put(created, app.getResources().getConfiguration().orientation);
        started.add(created);
        resumed.add(created);
        // The old front is hidden only if it is still on the stack.
        if (old != null && stack.contains(old)) {
            hide(old);
        }
    }

    private void pause(ActivityController<? extends Activity> c) {
        // remove returns true only for a resumed screen, so a second pause of the same screen is
        // not sent.
        if (resumed.remove(c)) {
            c.pause();
        }
    }

    /** The screen is no longer visible: paused, then stopped. */
    private void hide(ActivityController<? extends Activity> c) {
        pause(c);
        // Pause comes first, then stop, only if the screen was started.
        if (started.remove(c)) {
            c.stop();
        }
    }

    /** The screen comes to the front: restarted (which starts it) if it was stopped, then resumed. */
    private void show(ActivityController<? extends Activity> c) {
        // Restart is sent only to a stopped screen; restart also starts it.
        if (started.add(c)) {
            c.restart();
        }
        // A screen is resumed only if it was not resumed already.
        if (resumed.add(c)) {
            c.resume();
        }
    }

    private ActivityInfo activityInfo(ComponentName component) {
        try {
            // Returns null for a component the package manager does not know, which start() treats
            // as a standard launch.
            return app.getPackageManager().getActivityInfo(component, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private void finishScreens() {
        // Walks from the top down, so a finished screen above another is removed first.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i >= stack.size()) {
                continue;
            }
            ActivityController<? extends Activity> c = stack.get(i);
            Activity a = c.get();
            // Only screens that are finishing but not yet destroyed are handled.
            if (!a.isFinishing() || a.isDestroyed()) {
                continue;
            }
            // Whether this screen was in front decides below whether the screen beneath it comes
            // to the front.
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            pause(c);
            Object[] caller = callers.remove(a);
            // The result goes back only when the caller is still on the stack, with the code and
            // data that the finished screen set.
            if (caller != null && stack.contains(controllerOf((Activity) caller[0]))) {
                shadowOf((Activity) caller[0]).callOnActivityResult((Integer) caller[1],
                        shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            // The screen beneath is shown before the finished one is stopped and destroyed,
            // matching Android's order; a screen beneath that is itself finishing is not shown.
            if (wasTop && !stack.isEmpty() && !stack.get(stack.size() - 1).get().isFinishing()) {
                show(stack.get(stack.size() - 1));
            }
            hide(c);
            c.destroy();
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        // Looks up a screen's controller by identity; null when the screen is no longer on the
        // stack.
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == activity) {
                return c;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        ComponentName component = intent.getComponent();
        // A service intent without a component is ignored.
        if (component == null) {
            return;
        }
        ServiceController<? extends Service> c = services.get(component);
        try {
            // The first start creates the service and keeps its controller.
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(component.getClassName()), intent);
                c.create();
                services.put(component, c);
            } else {
                // A later start reuses the controller with the new intent.
                c.withIntent(intent);
            }
            // Each start delivers one start command with flags 0 and start id 1.
            c.startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops every running service, as Android does when the process ends. */
    public void stopServices() {
        // Each running service is destroyed and the map is cleared, so a later start creates a new
        // instance.
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        services.clear();
    }

    /** A doorbell the user added before: its tb_device row, with the stand-in bell's login. */
    public void saveBell(String gid, String name) {
        // The login and custom code come from the bell the Doorbells registry knows for this gid;
        // an unknown gid gets a fixed default login and no custom code.
        glnk.Doorbell bell = glnk.Doorbells.get(gid);
        app.db.DeviceDatabase db = new app.db.DeviceDatabase(app);
        // One channel per saved bell.
        db.execSqlWithArgs("insert into tb_device (_name,_gid,_username,_passwd,_channels,_reserve1) values (?,?,?,?,?,?)",
                new Object[]{name, gid, bell != null ? bell.user : "admin", bell != null ? bell.password : "1234", 1,
                        bell != null ? bell.customCode : null});
        db.close();
    }

    // ---- the user's part ----

    /** A view by id name: in a shown dialog or popup first, then on the screen. */
    public View view(String idName) {
        // Ids are looked up by name in the app's package, so only the app's own ids resolve.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        // First pass: a view that is shown and lies within the visible area, checked popup first,
        // then dialog, then screen.
        for (View root : windows()) {
            View v = onScreen(root, id);
            if (v != null) {
                return v;
            }
        }
        // Second pass: any shown view with the id, even if it lies outside the visible area.
        for (View root : windows()) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        // Last pass: any view with the id, so a hidden view can still be read by text() or
        // shown().
        for (View root : windows()) {
            View v = root.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no view " + idName + " on " + top().getClass().getSimpleName());
    }

    /** The view with this id that is shown within the screen's bounds, as on a pager's current page. */
    private static View onScreen(View v, int id) {
        // A view that is not shown, or that has been laid out but lies wholly outside the visible
        // area, is skipped with all its children; a view with zero width has not been laid out and
        // is not judged by its bounds.
        if (!v.isShown() || (v.getWidth() > 0 && !v.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = onScreen(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view a finger can reach: shown on the screen; else the step is refused. */
    private View reach(String idName) {
        // A finger can only touch the app while the screen in front is started; after home() every
        // touch fails here.
        if (stack.isEmpty() || !started.contains(stack.get(stack.size() - 1))) {
            throw new AssertionError("the app is not on the screen: no " + idName);
        }
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        for (View root : windows()) {
            View v = onScreen(root, id);
            if (v != null) {
                return v;
            }
        }
        // view() throws its own no-view error when the id is absent; otherwise the view exists but
        // is not shown.
        view(idName);
        throw new AssertionError(idName + " is not shown on " + top().getClass().getSimpleName());
    }

    public String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    public boolean shown(String idName) {
        return view(idName).isShown();
    }

    public void tap(String idName) {
        View v = reach(idName);
        // A tap on a view without a click listener counts as a failure, except for compound
        // buttons, whose click toggles them even without a listener.
        if (!v.performClick() && !(v instanceof CompoundButton)) {
            throw new AssertionError(idName + " does nothing on a tap");
        }
        settle();
    }

    public void longTap(String idName) {
        // Long clicks are performed without checking their return value.
        reach(idName).performLongClick();
        settle();
    }

    /** A touch on the view at (x, y) within it: down, then up. */
    public void touch(String idName, float x, float y) {
        View v = reach(idName);
        // The down time returned here is passed to the up event, so the two form one gesture 50 ms
        // of clock apart.
        long down = finger(v, MotionEvent.ACTION_DOWN, x, y, 0);
        settle(50);
        finger(v, MotionEvent.ACTION_UP, x, y, down);
        settle();
    }

    /** A finger goes down on the middle of the view and stays. */
    public void press(String idName) {
        View v = reach(idName);
        pressed = v;
        // The down time is kept so that release() can end the same gesture.
        pressedAt = finger(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0);
        settle();
    }

    /** The finger that stays on the view lifts. */
    public void release(String idName) {
        View v = reach(idName);
        // Only the view that press() went down on can be released.
        if (v != pressed) {
            throw new AssertionError("no finger on " + idName);
        }
        finger(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, pressedAt);
        pressed = null;
        settle();
    }

    private View pressed;
    private long pressedAt;

    /** A finger drags across the view, through the middle, to the left or the right. */
    public void swipe(String idName, boolean left) {
        View v = reach(idName);
        // The swipe runs between 10% and 90% of the width: on a 1000 px wide view a left swipe
        // goes from 900 to 100.
        float near = v.getWidth() * 0.1f;
        float far = v.getWidth() * 0.9f;
        drag(v, left ? far : near, left ? near : far, v.getHeight() / 2f);
    }

    /** A finger drags the bar's thumb to this share of the bar's width. */
    public void slide(String idName, int percent) {
        View v = reach(idName);
        // For a plain view the drag starts at the left padding.
        float from = v.getPaddingLeft();
        float to = v.getWidth() * percent / 100f;
        if (v instanceof android.widget.AbsSeekBar) {
            android.widget.AbsSeekBar bar = (android.widget.AbsSeekBar) v;
            // On a seek bar the drag starts at the thumb's middle, so it grabs the thumb.
            from = bar.getPaddingLeft() - bar.getThumbOffset() + bar.getThumb().getBounds().centerX();
            // The target is a share of the track between the paddings: width 500 with padding 20
            // each side at 50% gives 20 + 460 × 0.5 = 250.
            to = bar.getPaddingLeft() + (v.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * percent / 100f;
        }
        drag(v, from, to, v.getHeight() / 2f);
    }

    private void drag(View v, float fromX, float toX, float y) {
        long down = finger(v, MotionEvent.ACTION_DOWN, fromX, y, 0);
        // Ten move events cover the distance in equal steps.
        for (int i = 1; i <= 10; i++) {
            // One 50 ms clock step between moves lets the view see a drag with time between
            // events.
            settle(0);
            finger(v, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, down);
        }
        finger(v, MotionEvent.ACTION_UP, toX, y, down);
        settle();
    }

    /**
     * One finger event at (x, y) within the view, delivered through its window as a touch is. The
     * gesture began at downTime (0: it begins now); returns that time.
     */
    private long finger(View v, int action, float x, float y, long downTime) {
        // Event times come from the uptime clock, which the looper steps advance.
        long now = android.os.SystemClock.uptimeMillis();
        int[] at = new int[2];
        // Window coordinates put the event where the view sits, so dispatching from the root
        // passes it through every parent, and a parent such as a pager can intercept it.
        v.getLocationInWindow(at);
        MotionEvent event = MotionEvent.obtain(downTime == 0 ? now : downTime, now, action, at[0] + x, at[1] + y, 0);
        v.getRootView().dispatchTouchEvent(event);
        event.recycle();
        // The gesture's down time is returned so that later events of the same gesture share it.
        return downTime == 0 ? now : downTime;
    }

    public void type(String idName, String text) {
        EditText field = (EditText) reach(idName);
        // The text is set directly; no key events are sent.
        field.setText(text);
        settle(100);
    }

    /** A tap on row N: on the row's innermost clickable view under its middle, else on the list's row. */
    public void item(String listIdName, int position) {
        AdapterView<?> list = (AdapterView<?>) reach(listIdName);
        // A row exists as a child only while it is laid out, at the position minus the first
        // visible position; otherwise row is null.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The deepest clickable view under the row's middle gets the tap, as a finger would hit
        // it.
        View target = row == null ? null : clickableAt(row, row.getWidth() / 2f, row.getHeight() / 2f);
        if (target != null) {
            target.performClick();
        } else {
            // Without a clickable child the list's item click runs on the laid-out row, or on a
            // new view from the adapter when the row is not laid out.
            list.performItemClick(row != null ? row : list.getAdapter().getView(position, null, list), position, position);
        }
        settle();
    }

    private static View clickableAt(View v, float x, float y) {
        // A point outside a view or a hidden view cannot be hit.
        if (!v.isShown() || x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight()) {
            return null;
        }
        if (v instanceof ViewGroup) {
            // Children are tried from last to first, since later children are drawn on top.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View child = ((ViewGroup) v).getChildAt(i);
                // The point is moved into the child's own coordinates.
                View found = clickableAt(child, x - child.getLeft(), y - child.getTop());
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached only when no child took the point.
        return v.isClickable() ? v : null;
    }

    public void longItem(String listIdName, int position) {
        AdapterView<?> list = (AdapterView<?>) reach(listIdName);
        // The long-click listener is called directly with a view from the adapter, whether or not
        // the row is laid out.
        AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
        l.onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** Back goes to the window in front: the shown dialog, else the screen. */
    public void back() {
        Dialog d = dialog();
        // Both events go to the dialog when one is shown over the front screen, else to the front
        // screen.
        android.view.Window.Callback front = d != null ? d : top();
        front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** The newest dialog shown over the shown screen. */
    public Dialog dialog() {
        // Looks from the newest shown dialog back, so a dialog opened over another one is chosen.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && ownedByTop(shown.get(i).getContext())) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Whether a window of this context is over the shown screen. */
    private boolean ownedByTop(android.content.Context context) {
        // Unwraps context wrappers until an activity, or a base context that is null, is reached.
        while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper
                && ((android.content.ContextWrapper) context).getBaseContext() != null) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        // A window whose context is not an activity counts as over the front screen; an activity
        // context must be the screen in front.
        return !(context instanceof Activity) || context == top();
    }

    /** Taps a button of the shown alert: AlertDialog.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL. */
    public void dialogButton(int which) {
        Dialog d = dialog();
        // The platform alert and the AndroidX alert expose their buttons through different
        // classes.
        if (d instanceof AlertDialog) {
            ((AlertDialog) d).getButton(which).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
        }
        settle();
    }

    public PopupWindow popup() {
        // Only the latest popup is considered, and it must be showing over the front screen.
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        return p != null && p.isShowing() && ownedByTop(p.getContentView().getContext()) ? p : null;
    }

    public String toast() {
        // The latest toast's text, not only toasts shown since the last call.
        return ShadowToast.getTextOfLatestToast();
    }

    public Notification notification() {
        // The last posted notification in the manager's list, or null when there is none.
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private static final String NOTIFICATION_SERVICE = android.content.Context.NOTIFICATION_SERVICE;

    /** Taps the newest notification. */
    public void tapNotification() {
        try {
            // The content intent is sent as the phone would send it on a tap; a screen it starts
            // is picked up in the settle that follows.
            notification().contentIntent.send();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    private List<View> windows() {
        // Order matters: popup, then dialog, then screen, so the window in front is searched
        // first.
        List<View> roots = new ArrayList<>();
        PopupWindow p = popup();
        if (p != null) {
            roots.add(p.getContentView());
        }
        Dialog d = dialog();
        if (d != null) {
            roots.add(d.getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    /**
     * The phone's radio: joined to the Wi-Fi network "connected" (none when null) with these
     * networks in range, location on. The system announces the Wi-Fi state, as Android does.
     */
    public void wifi(String connected, String... inRange) {
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        List<android.net.wifi.ScanResult> scan = new ArrayList<>();
        // Networks in range get falling signal levels in the order given: -40, -52, -64 and so on.
        int level = -40;
        for (String ssid : inRange) {
            android.net.wifi.ScanResult result = new android.net.wifi.ScanResult();
            result.SSID = ssid;
            // Each network gets its own BSSID from its index: 00 for the first, 01 for the second.
            result.BSSID = String.format("02:00:00:00:00:%02x", scan.size());
            // A network whose name starts with UID is open; every other network uses WPA2.
            result.capabilities = ssid.startsWith("UID") ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]";
            result.level = level;
            level -= 12;
            scan.add(result);
        }
        shadowOf(wifi).setScanResults(scan);
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        // With no connected network the connection info is left without an SSID.
        if (connected != null) {
            shadowOf(info).setSSID(connected);
        }
        shadowOf(wifi).setConnectionInfo(info);
        android.location.LocationManager location = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        // The network state follows the connection: connected only when an SSID is given.
        android.net.NetworkInfo network = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                connected != null ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                connected != null ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        // A sticky broadcast also reaches receivers registered later.
        app.sendStickyBroadcast(new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO, network));
        settle();
    }

    /** The user presses Home: the shown screen goes to the background. */
    public void home() {
        // Only the lifecycle changes: the stack stays as it is, and reach() refuses touches until
        // returnToApp().
        hide(stack.get(stack.size() - 1));
        settle();
    }

    /** The user comes back to the app from the recent apps: the screen in front is shown again. */
    public void returnToApp() {
        // The screen in front is restarted and resumed.
        show(stack.get(stack.size() - 1));
        settle();
    }

    /** The phone's MQTT topic: the push token "app name/phone id". */
    public String pushTopic() {
        // The topic is the fixed prefix followed by the app's device id.
        return "Doorbel/" + DeviceIdHelper.getUniqueId(app);
    }

    /** The doorbells' cloud publishes an alarm on the phone's MQTT topic (broker on 127.0.0.1:1883). */
    public void publishAlarm(String message) {
        try {
            // A new client id on each call, so repeated publishes do not clash with one another.
            org.eclipse.paho.client.mqttv3.MqttClient cloud = new org.eclipse.paho.client.mqttv3.MqttClient(
                    "tcp://127.0.0.1:1883", "cloud" + System.nanoTime(), new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence());
            cloud.connect();
            // QoS 0, not retained, so only a client subscribed at that moment receives it.
            cloud.publish(pushTopic(), message.getBytes(), 0, false);
            cloud.disconnect();
            cloud.close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the app's MQTT push service has broadcast this message. */
    public boolean pushed(String message) {
        // Looks through every broadcast sent since the start of the test, so a message pushed
        // earlier still counts.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.sydefen.service.GPushServices".equals(intent.getAction()) && message.equals(intent.getStringExtra("message"))) {
                return true;
            }
        }
        return false;
    }

    /** FCM delivers a data message to the app's messaging service. */
    public void deliverFcm(String messageContent) {
        // The start is queued by the shadow application, and the settle that follows creates the
        // service and delivers it.
        app.startService(new Intent(com.google.firebase.messaging.FirebaseMessagingService.ACTION_MESSAGE)
                .setClassName(app, "com.taltalia.bell.push.FcmIntentService")
                .putExtra("message_content", messageContent));
        settle();
    }

    /** Holds a QR code of the text in front of the camera of the shown screen. */
    public void showQrCode(String text) {
        try {
            // The front screen must have a field named camera holding the open camera.
            Field f = top().getClass().getDeclaredField("camera");
            f.setAccessible(true);
            android.hardware.Camera camera = (android.hardware.Camera) f.get(top());
            android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
            // The code's side is half the preview height: a 640x480 preview asks for a 240x240
            // code.
            com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, size.height / 2, size.height / 2);
            // An NV21 frame holds width × height luma bytes followed by half as many chroma bytes.
            byte[] nv21 = new byte[size.width * size.height * 3 / 2];
            // The whole frame starts light, and only the luma bytes of dark modules are changed
            // below.
            java.util.Arrays.fill(nv21, (byte) 0xF0);
            // The code is centred: a 240 px code in a 640x480 frame starts at column 200 and row
            // 120.
            int left = (size.width - code.getWidth()) / 2;
            int topRow = (size.height - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    // The luma index of pixel (x, y) is row × width + column.
                    if (code.get(x, y)) {
                        nv21[(topRow + y) * size.width + left + x] = 0x10;
                    }
                }
            }
            // The frame goes to the preview callback as one camera frame.
            shadowOf(camera).invokePreviewCallback(nv21);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    // ---- what is shown ----

    /** The shown screen as text: each visible view with an id or a text, and new toasts. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity a = top();
        // The app is in the background when the screen in front is not started, as after home().
        boolean background = a != null && !started.contains(stack.get(stack.size() - 1));
        out.append("== ").append(a == null ? "(no screen)" : background ? "(the home screen: the app is in the background)"
                : a.getClass().getSimpleName()).append('\n');
        // In the background no windows are listed.
        List<View> roots = background ? List.of() : windows();
        // Windows are printed from the back: the screen first, then the dialog, then the popup,
        // each after a separator line.
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (i < roots.size() - 1) {
                // The label is chosen from the window's index and from whether a popup is showing.
                out.append(roots.get(i) instanceof ViewGroup && i == 0 && popup() != null ? "  -- popup\n" : "  -- dialog\n");
            }
            describe(roots.get(i), out, "  ");
        }
        // A toast is printed only when the toast count has grown since the last call.
        Collection<Toast> shown = ShadowToast.shownToastCount() > toasts ? List.of(ShadowToast.getLatestToast()) : List.of();
        if (!shown.isEmpty()) {
            out.append("  (toast) ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        toasts = ShadowToast.shownToastCount();
        Notification posted = notification();
        // A notification is printed once, when it differs from the one reported last time.
        if (posted != null && posted != lastNotification) {
            out.append("  (notification) ").append(posted.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ")
                    .append(posted.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        lastNotification = posted;
        // Every player in the started state is reported; the ring tone is recognised by its data
        // source.
        for (android.media.MediaPlayer player : players) {
            if (shadowOf(player).getState() == org.robolectric.shadows.ShadowMediaPlayer.State.STARTED) {
                out.append("  (the phone plays) ").append(ringTone.equals(shadowOf(player).getDataSource()) ? "the ring tone" : "a sound").append('\n');
            }
        }
        return out.toString();
    }

    private void describe(View v, StringBuilder out, String indent) {
        // Views that are not visible, or that have been laid out but lie outside the visible area,
        // are skipped with their children.
        if (v.getVisibility() != View.VISIBLE || (v.getWidth() > 0 && !v.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return;
        }
        // Only ids from the app's resource package (top byte 0x7f) get a name, so framework ids
        // are not looked up.
        String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? app.getResources().getResourceEntryName(v.getId()) : null;
        String line = null;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            // Password fields print one asterisk per character.
            if (t.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod) {
                text = text.replaceAll(".", "*");
            }
            // Check boxes and other compound buttons show [x] when checked and [ ] when not.
            line = v.getClass().getSimpleName() + (id != null ? " " + id : "") + " \"" + text + "\""
                    + (v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [x]" : " [ ]") : "");
        } else if (v instanceof ImageView && id != null) {
            line = v.getClass().getSimpleName() + " " + id;
        } else if (id != null && !(v instanceof ViewGroup)) {
            line = v.getClass().getSimpleName() + " " + id;
        } else if (v instanceof AdapterView && id != null) {
            line = v.getClass().getSimpleName() + " " + id + " (" + ((AdapterView<?>) v).getCount() + " rows)";
        }
        // A text view with no text and no id adds nothing, so its line is dropped.
        if (line != null && (v instanceof TextView && ((TextView) v).getText().length() == 0 && id == null)) {
            line = null;
        }
        if (line != null) {
            out.append(indent).append(line).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Children are indented one level further only under a printed line.
                describe(g.getChildAt(i), out, line != null ? indent + "  " : indent);
            }
        }
    }

    /** Writes a PNG of the shown screen (with its dialog) to target/screens. */
    public File photo(String name) {
        // No photo while no screen is open or while the app is in the background.
        Activity a = top();
        if (a == null || !started.contains(stack.get(stack.size() - 1))) {
            return null;
        }
        View decor = a.getWindow().getDecorView();
        // The bitmap is at least 1x1, so a screen that has not been laid out still gives a file.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        // Dialogs and popups are drawn centred over the screen.
        for (View root : windows()) {
            if (root != decor && root.getWidth() > 0) {
                canvas.save();
                canvas.translate(Math.max(0, (decor.getWidth() - root.getWidth()) / 2f),
                        Math.max(0, (decor.getHeight() - root.getHeight()) / 2f));
                root.draw(canvas);
                canvas.restore();
            }
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // File names get a two-digit running prefix: the first photo named login is 01_login.png.
        File file = new File(dir, String.format("%02d_%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    // ---- a new process for each test ----

    /** Clears what a previous test left in the app's and libraries' static state. */
    public static void resetStatics() {
        try {
            // Each field is looked up by name on its own class and set through reflection; a field
            // that cannot be found throws, and the wrapper below turns that into an
            // IllegalStateException.
            setStatic("org.greenrobot.eventbus.EventBus", "defaultInstance", null);
            setStatic("glnk.client.GlnkClient", "instance", null);
            // The Doorbells registry clears itself through its own reset method.
            Class.forName("glnk.Doorbells").getMethod("reset").invoke(null);
            // These singletons stay, but they lose their initialized flags so that the next start
            // sets them up again.
            Object glnkManager = Class.forName("app.core.GlnkManager").getMethod("getInstance").invoke(null);
            set(glnkManager, "initialized", false);
            // The pending alarms collection is emptied in place.
            Object push = Class.forName("com.taltalia.bell.push.PushManager").getMethod("getInstance").invoke(null);
            set(push, "initialized", false);
            ((Collection<?>) get(push, "alarms")).clear();
            setStatic("com.sydefen.LTPushSevices", "singleton", null);
            setStatic("com.sydefen.utils.NotificationUtils", "instance", null);
            setStatic("com.sydefen.net.NetRequest", "singleton", null);
            setStatic("com.sydefen.net.HttpUtil", "httpUtil", null);
            setStatic("com.google.firebase.FirebaseApp", "instance", null);
            setStatic("app.protocol.DeviceManager", "instance", null);
            ((Map<?, ?>) getStatic("app.config.AppConfig", "deviceStatus")).clear();
            // The call state flags go back to no call.
            setStatic("app.config.CallState", "incoming", false);
            setStatic("app.config.CallState", "pendingDeviceId", null);
            setStatic("app.config.CallState", "callActive", false);
            ((List<?>) getStatic("app.files.DeviceListFragment", "deviceList")).clear();
            setStatic("com.taltalia.bell.widget.MySeekbar", "lastResult", null);
            ((Map<?, ?>) getStatic("androidx.core.content.FileProvider", "sCache")).clear();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Finds only fields declared on the class itself, not inherited ones, and opens private fields
     * to reflection.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * A null target reads or writes the static field.
     */
    private static void setStatic(String type, String name, Object value) throws Exception {
        field(Class.forName(type), name).set(null, value);
    }

    private static Object getStatic(String type, String name) throws Exception {
        return field(Class.forName(type), name).get(null);
    }

    /**
     * The field must be declared on the object's runtime class itself.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    private static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }
}
