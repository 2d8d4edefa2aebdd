package app.files;

/**
 * The "motion" page of DialInfoFragment: the motion alarms in tb_call_log.
 */
public class MotionLogFragment extends CallLogFragment implements DialInfoFragment.MotionListener {

    @Override
    protected void register(DialInfoFragment parent) {
        parent.setOnDiaInfoSideMotionListener(this);
    }

    @Override
    protected String[] callKind() {
        return new String[]{"0"};
    }
}
