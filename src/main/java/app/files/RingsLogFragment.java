package app.files;

/**
 * The "rings" page of DialInfoFragment: the doorbell calls in tb_call_log.
 */
public class RingsLogFragment extends CallLogFragment implements DialInfoFragment.RingsListener {

    @Override
    protected void register(DialInfoFragment parent) {
        parent.setOnDiaInfoSideRingsListener(this);
    }

    @Override
    protected String[] callKind() {
        return new String[]{"1"};
    }
}
