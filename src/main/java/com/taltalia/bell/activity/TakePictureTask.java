/*
 * Saves the frame the player is showing as a JPEG once the permission request succeeds, then
 * reports the outcome with a toast. The file goes into the app's image folder, named by the
 * current time down to milliseconds. A null frame, an exception while opening or writing, or
 * compress returning false all end in the failure toast.
 */
package com.taltalia.bell.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BellApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class TakePictureTask extends PreviewActivity.PermissionTask{
    final PreviewActivity previewActivity;
    TakePictureTask(PreviewActivity activity, Context context) {
        activity.super(context);
        this.previewActivity = activity;
    }

    @Override
    public void onRequestPermissionSuccess() {
        super.onRequestPermissionSuccess();
        boolean result;
        FileOutputStream outputStream = null;
        // Requires a non-null player; a null frame is handled below.
        Bitmap frame = previewActivity.player.getFrame();

        if (frame != null) {
            String imageFileName = ((BellApplication) previewActivity.getApplication()).getImageDir()
                    + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH).format(new Date(System.currentTimeMillis()))
                    + ".jpeg";
            File imageFile = new File(imageFileName);
            try {
                outputStream = new FileOutputStream(imageFile);
                // 100 is the highest JPEG quality, and the result is true only if compress reports
                // success.
                result = frame.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                // The stream is closed on every path once opened; an error while closing is
                // ignored and does not change result.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            result = false;
        }
        if (result) {
            Toast.makeText(previewActivity, R.string.DM_Pic_Saved, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(previewActivity, previewActivity.getString(R.string.DM_Operation_Fail), Toast.LENGTH_SHORT).show();
        }
    }
}
