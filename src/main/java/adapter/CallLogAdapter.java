/*
 * Draws call-log rows (maps keyed by column name) and keeps a selection of them keyed by row
 * position. toggleSelection, selectAll and clearSelection each change the selection and then call
 * changed, which redraws the list and passes the changed position and the live selection to the
 * listener. removeChecked deletes the given rows from tb_call_log by _id, drops them from the
 * records list it shares with the caller, and then clears the selection. getView reads mode and
 * selection on every bind to show and tick each row's check box.
 */
package adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.godrej.seethru.R;
import com.taltalia.bell.entity.EditMode;

import java.util.ArrayList;
import java.util.HashMap;

import app.db.DeviceDatabase;
import listener.SelectionListener;

/**
 * Rows of tb_call_log: bell name, alarm time, ring or motion, answered or missed. In edit mode
 * each row has a check box; the selection maps row positions to rows.
 */
public class CallLogAdapter extends BaseAdapter {
    private final ArrayList<HashMap<String, Object>> records;
    private final Activity activity;
    private EditMode mode;
    /**
     * Keys are positions in records at the time of selection. removeChecked clears the selection
     * after removing rows, so no key is left pointing at a shifted position.
     */
    private SparseArray<HashMap<String, Object>> selection = new SparseArray<>();
    private SelectionListener listener;

    public CallLogAdapter(ArrayList<HashMap<String, Object>> records, Activity activity, EditMode mode) {
        this.records = records;
        this.activity = activity;
        this.mode = mode;
    }

    public void setOnItemSelectorListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setMode(EditMode mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        if (selection.get(position) != null) {
            selection.remove(position);
        } else {
            // The row map itself is stored, so removeChecked can read its _id and remove the same
            // map from records.
            selection.put(position, records.get(position));
        }
        changed(position);
    }

    /**
     * allSelected is the state before the tap: false selects every row, true clears them.
     */
    public void selectAll(boolean allSelected) {
        // Clearing first means that passing true leaves an empty selection.
        selection.clear();
        if (!allSelected) {
            for (int i = 0; i < records.size(); i++) {
                selection.put(i, records.get(i));
            }
        }
        // -1 tells the listener that more than one row may have changed.
        changed(-1);
    }

    public void clearSelection() {
        selection.clear();
        changed(-1);
    }

    /**
     * Deletes the checked rows from tb_call_log and from the list.
     */
    public void removeChecked(SparseArray<HashMap<String, Object>> checked) {
        DeviceDatabase db = new DeviceDatabase(activity);
        for (int i = 0; i < checked.size(); i++) {
            HashMap<String, Object> row = checked.valueAt(i);
            db.execSqlWithArgs("delete from tb_call_log where _id=?", new Object[]{row.get("_id")});
            // ArrayList.remove(Object) drops the first element equal to the row map. Equality is
            // decided by HashMap.equals on the map's contents.
            records.remove(row);
        }
        // The database is opened once for the whole batch and closed after the last delete.
        db.close();
        // This redraws the shortened list and reports an empty selection to the listener.
        clearSelection();
    }

    private void changed(int position) {
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(position, selection);
        }
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.item_call_log, parent, false);
        HashMap<String, Object> row = records.get(position);
        // This is true only when _is_call_in holds the Integer 1. Any other value, including null
        // or a Long 1, shows the motion icon.
        boolean ring = Integer.valueOf(1).equals(row.get("_is_call_in"));
        ((ImageView) view.findViewById(R.id.iv_call_type))
                .setImageResource(ring ? R.drawable.call_log_ring : R.drawable.call_log_motion);
        ((TextView) view.findViewById(R.id.tv_call_name)).setText(String.valueOf(row.get("_name")));
        ((TextView) view.findViewById(R.id.tv_call_date)).setText(String.valueOf(row.get("_date")));
        ((TextView) view.findViewById(R.id.tv_call_state)).setText(
                Integer.valueOf(0).equals(row.get("_is_refuse")) ? R.string.CL_Answered : R.string.CL_Missed);
        CheckBox check = view.findViewById(R.id.cb_call_select);
        check.setVisibility(mode == EditMode.Edit ? View.VISIBLE : View.GONE);
        // The check state is set on every bind, so a recycled row never keeps the tick of the row
        // it showed before.
        check.setChecked(selection.get(position) != null);
        return view;
    }
}
