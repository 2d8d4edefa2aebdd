/*
 * Runs the app under Robolectric as a scripted session that prints and photographs screens and
 * asserts nothing. "saved:" steps run before launch so their bells exist when the app first reads
 * its database. All other steps run after the start screen has settled, each followed by a print
 * and a PNG named after the step. Phone services, any in-process server and static state are all
 * torn down in finally.
 */
package com.taltalia.bell;

import android.app.AlertDialog;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import pushserver.PushServer;

/**
 * The start: plays the phone and its user. It opens the app from the launcher, follows every
 * screen it starts, prints each screen's visible views and writes a PNG of it to target/screens.
 * Then it carries out the steps of -Dhost.script, separated by ";" (see the README), printing and
 * photographing the screen after each. The push server stand-in runs in this process on
 * 127.0.0.1:8089 unless -Dhost.server=external.
 * Run: mvn -q test -Dtest=AppHost [-Dhost.script="tap:btnStart;tap:iv_callLog"]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    private static PushServer server;
    private Phone phone;

    /** Before the app's process starts, so its first requests find the server. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Any host.server value other than "external", or none at all, starts the in-process
        // server on 8089.
        server = "external".equals(System.getProperty("host.server")) ? null : new PushServer(8089);
    }

    @Test
    public void start() throws Exception {
        try {
            phone = new Phone();
            phone.realTime = true;
            String script = System.getProperty("host.script", "");
            // The first pass runs only saved: steps so stored bells exist before launch; the
            // second loop skips them so they do not run twice.
            for (String step : script.split(";")) {
                if (step.trim().startsWith("saved:")) {
                    run(step.trim());
                }
            }
            phone.launch();
            show("launch");
            phone.settle(2500);
            show("start");
            for (String step : script.split(";")) {
                // Empty steps are skipped, which covers the default script: "".split(";") yields
                // one empty string.
                if (!step.trim().isEmpty() && !step.trim().startsWith("saved:")) {
                    run(step.trim());
                    // Each run of non-alphanumeric characters becomes one underscore, so
                    // "tap:btnStart" is photographed as "tap_btnStart".
                    show(step.trim().replaceAll("[^A-Za-z0-9]+", "_"));
                }
            }
            if (server != null) {
                // Reads the server's registrations endpoint over HTTP and prints the body, only
                // when the server runs in this process.
                System.out.println("push server stand-in registrations: " + new String(
                        new java.net.URL("http://127.0.0.1:8089/registrations").openStream().readAllBytes()));
            }
        } finally {
            if (phone != null) {
                phone.stopServices();
            }
            if (server != null) {
                server.stop();
            }
            // Runs even when a step throws, so static state from this session does not carry into
            // later classes in the same JVM.
            Phone.resetStatics();
        }
    }

    private void show(String name) {
        File picture = phone.photo(name);
        System.out.println(phone.screen());
        System.out.println("  (picture: " + picture + ")\n");
    }

    private void run(String step) {
        System.out.println(">> " + step);
        // Splits at the first colon, then the argument at the first "=". For example,
        // "type:et_GID=100000001" gives verb type, key et_GID and value 100000001. Without "=",
        // the key is the whole argument and the value is empty.
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        String key = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
        switch (verb) {
            case "tap":
                phone.tap(arg);
                break;
            case "longtap":
                phone.longTap(arg);
                break;
            case "type":
                phone.type(key, value);
                break;
            case "item":
                phone.item(key, Integer.parseInt(value));
                break;
            case "longitem":
                phone.longItem(key, Integer.parseInt(value));
                break;
            case "dialog":
                phone.dialogButton(arg.equals("positive") ? AlertDialog.BUTTON_POSITIVE
                        : arg.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL);
                break;
            case "popup":
                // The popup's list is found by the resource name lv_adddev; the step's number
                // serves as both the clicked position and the id.
                View list = phone.popup().getContentView().findViewById(
                        phone.app.getResources().getIdentifier("lv_adddev", "id", phone.app.getPackageName()));
                ((android.widget.ListView) list).performItemClick(list, Integer.parseInt(arg), Integer.parseInt(arg));
                phone.settle();
                break;
            case "back":
                phone.back();
                break;
            case "wait":
                // The script gives seconds and settle takes milliseconds, so wait:3 settles for
                // 3000 ms.
                phone.settle(Long.parseLong(arg) * 1000);
                break;
            case "restart":
                phone.relaunch();
                show("restart_launch");
                phone.settle(2500);
                break;
            case "touchend":
                View field = phone.view(arg);
                phone.touch(arg, field.getWidth() - field.getPaddingRight() - 4, field.getHeight() / 2f);
                break;
            case "swipe":
                phone.swipe(key, value.equals("left"));
                break;
            case "slide":
                phone.slide(key, Integer.parseInt(value));
                break;
            case "press":
                phone.press(arg);
                break;
            case "release":
                phone.release(arg);
                break;
            case "saved":
                phone.saveBell(key, value);
                break;
            case "wifi":
                String[] radio = arg.split("\\|", -1);
                // The part before "|" is the connected SSID, empty meaning none; the part after is
                // a comma list of visible SSIDs, empty or missing meaning none. The -1 limit keeps
                // a trailing empty part, so "wifi:|" yields two empty strings.
                phone.wifi(radio[0].isEmpty() ? null : radio[0], radio.length > 1 && !radio[1].isEmpty() ? radio[1].split(",") : new String[0]);
                break;
            case "qr":
                phone.showQrCode(arg);
                break;
            case "notification":
                phone.tapNotification();
                break;
            case "home":
                phone.home();
                break;
            case "alarm":
                // Publishes at most 20 times, 500 ms apart, stopping once phone.pushed reports the
                // message arrived. After the twentieth try the loop simply ends without failing.
                for (int tries = 0; tries < 20 && !phone.pushed(arg); tries++) {
                    phone.publishAlarm(arg);
                    phone.settle(500);
                }
                break;
            case "fcm":
                phone.deliverFcm(arg);
                break;
            default:
                // An unknown verb stops the session, and the finally block in start still runs the
                // cleanup.
                throw new IllegalArgumentException("unknown step " + step);
        }
    }
}
