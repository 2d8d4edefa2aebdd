/*
 * Static helpers for screens: building alert dialogs, deriving a MIME type from a path, checking
 * intents, network and Wi-Fi, hiding the keyboard, and showing a loading spinner. attachToLayout
 * and detachFromLayout find their spinner through LOADING_TAG, so the one attach adds is the one
 * detach removes.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Locale;

public class AppUtils {
    /**
     * Both attachToLayout and detachFromLayout find the spinner by this tag.
     */
    private static final String LOADING_TAG = "app_loading";

    public static AlertDialog.Builder createAlertBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    /**
     * From the file extension; "* / *" when it is unknown, never null.
     */
    public static String getMimeType(String path) {
        // With no dot, lastIndexOf returns -1, so the whole lower-cased path is taken as the
        // extension. For example, "a/b.JPG" gives "jpg".
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type == null) {
            // This fallback covers extensions MimeTypeMap does not know, using DateUtil's suffix
            // checks.
            type = DateUtil.isPicture(path) ? "image/jpeg" : DateUtil.isVideo(path) ? "video/mp4" : "*/*";
        }
        return type;
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept the DEFAULT category, which are
        // the ones startActivity can launch.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which gives false.
        return info != null && info.isConnected();
    }

    public static boolean isWifiEnabled(Context context) {
        return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

    /**
     * False when Wi-Fi cannot be switched by an app (Android Q and later) or the switch failed.
     */
    public static boolean setWifiEnabled(Context context, boolean enabled) {
        // From Android Q, WifiManager.setWifiEnabled no longer toggles Wi-Fi for ordinary apps, so
        // the call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return false;
        }
        return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(enabled);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Puts a spinner in the middle of the layout, once.
     */
    public static void attachToLayout(RelativeLayout layout, Context context) {
        // This guard means repeated calls add only one spinner.
        if (layout.findViewWithTag(LOADING_TAG) != null) {
            return;
        }
        ProgressBar spinner = new ProgressBar(context);
        spinner.setTag(LOADING_TAG);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(spinner, params);
    }

    public static void detachFromLayout(RelativeLayout layout) {
        View spinner = layout.findViewWithTag(LOADING_TAG);
        // When no spinner is present, this does nothing.
        if (spinner != null) {
            layout.removeView(spinner);
        }
    }
}
