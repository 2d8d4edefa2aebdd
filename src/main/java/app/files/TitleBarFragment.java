/*
 * Gives subclasses shared title-bar behaviour. showTitle switches the title between an edit-icon
 * state and a cancel-icon state, and showToast shows short messages. onResume locks the activity
 * to portrait unless portraitOnly is cleared.
 */
package app.files;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.godrej.seethru.R;

public class TitleBarFragment extends Fragment {

    public ImageView cancelIcon;
    public ImageView editIcon;
    public ImageView fileIcon;
    protected TextView titleText;
    /**
     * Subclasses set this to false to let the activity rotate freely after resume.
     */
    protected boolean portraitOnly = true;
    private Toast toast;

    // mode 6 shows the edit icon, mode 7 shows the cancel icon
    public void showTitle(View view, String title, int mode) {
        titleText = view.findViewById(R.id.tv_app_title_text);
        titleText.requestFocus();
        // Any mode other than 6 or 7 only looks up and focuses the title view, and changes nothing
        // that is shown.
        switch (mode) {
            case 6:
                titleText.setText(title);
                titleText.setVisibility(View.VISIBLE);
                editIcon = view.findViewById(R.id.iv_file_edit);
                editIcon.setVisibility(View.VISIBLE);
                // Each icon is looked up only the first time its mode is shown, so the other icon
                // may still be null here.
                if (cancelIcon != null) cancelIcon.setVisibility(View.GONE);
                break;
            case 7:
                titleText.setText(title);
                titleText.setVisibility(View.VISIBLE);
                cancelIcon = view.findViewById(R.id.iv_file_eidt_cancel);
                cancelIcon.setVisibility(View.VISIBLE);
                if (editIcon != null) editIcon.setVisibility(View.GONE);
                if (fileIcon != null) fileIcon.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void showToast(String msg) {
        // An empty message, or a fragment not attached to an activity, shows nothing.
        if (!msg.equals("") && isAdded()) {
            toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (portraitOnly) {
            // The requested orientation is changed only when it differs from portrait.
            if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

}
