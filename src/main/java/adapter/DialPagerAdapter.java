/*
 * Builds the three pages of a fragment pager, creating a new fragment each time getItem is called
 * for a position.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.files.CallLogFragment;
import app.files.MotionLogFragment;
import app.files.RingsLogFragment;

/**
 * The activity pages: 0 all activity, 1 rings, 2 motion.
 */
public class DialPagerAdapter extends FragmentPagerAdapter {

    public DialPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 1 or 2, including 0, gets CallLogFragment.
        switch (position) {
            case 1:
                return new RingsLogFragment();
            case 2:
                return new MotionLogFragment();
            default:
                return new CallLogFragment();
        }
    }

    @Override
    public int getCount() {
        // This count must match the positions handled in getItem.
        return 3;
    }
}
