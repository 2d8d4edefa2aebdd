/*
 * Wraps a ProgressDialog fixed to the horizontal style and passes every call straight through; the
 * configuring setters return this so they can be chained before show.
 */
package dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A horizontal progress bar with a message; the setters chain.
 */
public class LoadingDialog {
    private final ProgressDialog dialog;

    public LoadingDialog(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    public LoadingDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public LoadingDialog setMax(int max) {
        dialog.setMax(max);
        return this;
    }

    public LoadingDialog setMessage(String message) {
        dialog.setMessage(message);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void setProgress(int progress) {
        // Progress is measured against the value given to setMax: with max 60, progress 30 fills
        // half the bar.
        dialog.setProgress(progress);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
