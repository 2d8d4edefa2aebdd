/*
 * Keeps the Activity this fragment is attached to in a field for subclasses, and sets it from
 * whichever onAttach overload the platform calls.
 */
package app.files;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

public class ActivityFragment extends Fragment {

    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
}
