/*
 * Lists the rows of the tb_call_log table and lets the user open a row's recording or delete rows.
 * onCreateView installs this page in the parent DialInfoFragment and binds a CallLogAdapter to the
 * records list. onResume and the parent's refresh call reload that list from the database. A long
 * press enters edit mode: setMode swaps the activity's tab bar for an edit bar, taps toggle rows
 * in the adapter, and the adapter reports its checked rows back through onSelectionChanged.
 * Subclasses choose which rows load by overriding callKind, and which parent slot they fill by
 * overriding register.
 */
package app.files;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.godrej.seethru.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import adapter.CallLogAdapter;
import com.taltalia.bell.activity.PlayVideoRemoteActivity;
import com.taltalia.bell.entity.EditMode;
import app.core.MediaLoader;
import app.db.DeviceDatabase;
import listener.SelectionListener;
import app.model.DeviceRecordInfo;
import app.model.MediaItem;
import app.model.RecordInfo;

public class CallLogFragment extends ActivityFragment implements AdapterView.OnItemClickListener, SelectionListener, DialInfoFragment.AllActivityListener {
    /**
     * Current list mode: in Normal a tap opens a recording, in Edit a tap toggles the row's
     * selection.
     */
    public EditMode mode;
    public ImageView deleteIcon, selectAllIcon, backIcon;
    public ImageView deleteAllIcon;
    public TextView deviceTab;
    public TextView callLogTab;
    public TextView fileTab;
    public TextView settingTab;
    public TextView emptyPrompt;
    private ListView callList;
    private LinearLayout tabMenu;
    private RelativeLayout bottomBar;
    /**
     * Replaced by the parent fragment in onCreateView before any use.
     */
    private DialInfoFragment dialInfoFragment = new DialInfoFragment();
    /**
     * Rows as column-name maps, shared by reference with the adapter, so filling this list and
     * calling notifyDataSetChanged is how the list on screen updates.
     */
    private ArrayList<HashMap<String, Object>> records = new ArrayList<>();
    private CallLogAdapter adapter;
    /**
     * Checked rows as last reported by the adapter; the delete button acts on this value.
     */
    private SparseArray<HashMap<String, Object>> selected = new SparseArray<>();
    /**
     * Passed to adapter.selectAll and then flipped, so successive presses alternate the argument,
     * starting with false.
     */
    private boolean allSelected = false;
    private List<MediaItem> mediaList = new ArrayList<>();
    private MediaLoader loader;

    /**
     * Shows the empty prompt when no rows are loaded, and then leaves edit mode because nothing
     * remains to select.
     */
    private void updateEmptyView() {
        if (records.size() == 0) {
            emptyPrompt.setVisibility(View.VISIBLE);
            if (mode == EditMode.Edit) setMode(EditMode.Normal);
        } else {
            emptyPrompt.setVisibility(View.GONE);
        }
    }

    private void deleteSelected() {
        adapter.removeChecked(selected);
    }

    /**
     * Opens a database helper for a single load and closes it once the rows are in records.
     */
    private void loadCallLogs() {
        DeviceDatabase db = new DeviceDatabase(activity);
        fillCallLogs(db);
        db.close();
    }

    private void fillCallLogs(DeviceDatabase db) {
        // With callKind null, the whole table is read with a null argument array; with {"1"}, the
        // query becomes "select * from tb_call_log where _is_call_in=?" bound to "1".
        db.queryList(records, "select * from tb_call_log" + (callKind() == null ? "" : " where _is_call_in=?"), callKind());
        // Reversed in place, so the list shows rows in the opposite order to the query result.
        Collections.reverse(records);
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * The page of all calls registers as the parent's all-activity page; other pages override.
     */
    protected void register(DialInfoFragment parent) {
        parent.setOnDiaInfoSideAllActivityListener(this);
    }

    /**
     * The _is_call_in value of the rows this page lists (1 rings, 0 motion); null for all rows.
     */
    protected String[] callKind() {
        return null;
    }

    @Override
    public void onSelectionChanged(int position, Object selection) {
        // The adapter passes its selection as an Object; it is cast back to the SparseArray that
        // the delete button reads.
        selected = (SparseArray<HashMap<String, Object>>) selection;
    }

    /**
     * Called by the parent when a swipe leaves this page; leaving in edit mode clears the
     * selection and restores the normal bar.
     */
    @Override
    public void reset() {
        if (mode == EditMode.Edit) {
            setMode(EditMode.Normal);
        }
    }

    /**
     * Called by the parent when this page is selected, and after delete-all while it is on screen.
     */
    @Override
    public void refresh() {
        loadCallLogs();
    }

    public void loadMediaList() {
        loader.loadMediaList(new MediaLoader.MediaListCallback() {
            @Override
            public void onMediaListLoaded(List<MediaItem> mediaItems) {
                // The callback's list replaces the field, so later reads see the loaded items.
                mediaList.clear();
                mediaList = mediaItems;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent must be a DialInfoFragment; register puts this page in the parent's listener
        // slot before the parent's pager callbacks call it.
        dialInfoFragment = (DialInfoFragment) getParentFragment();
        register(dialInfoFragment);
        View view = View.inflate(activity, R.layout.fragment_dial_info_slide_allactivity, null);
        // The tab labels and the delete-all icon belong to the hosting activity's layout, not this
        // fragment's view, so they are looked up on the activity.
        deviceTab = activity.findViewById(R.id.iv_device);
        callLogTab = activity.findViewById(R.id.iv_callLog);
        fileTab = activity.findViewById(R.id.iv_file);
        settingTab = activity.findViewById(R.id.iv_setting_main);
        emptyPrompt = view.findViewById(R.id.fm_allactivity_isnull_prompt);
        emptyPrompt.setText(R.string.FM_AllActivity_ListViewIsNull_Prompt);
        callList = view.findViewById(R.id.calllist);
        // Set directly rather than through setMode, because showNormalBar uses views that are only
        // looked up in showEditBar.
        mode = EditMode.Normal;
        adapter = new CallLogAdapter(records, activity, mode);
        callList.setAdapter(adapter);
        // In edit mode the long press is not consumed. In normal mode it registers this fragment
        // for selection reports, enters edit mode and checks the pressed row, so that row starts
        // selected.
        callList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mode == EditMode.Edit) return false;
                if (mode == EditMode.Normal) {
                    adapter.setOnItemSelectorListener(CallLogFragment.this);
                    setMode(EditMode.Edit);
                    adapter.toggleSelection(position);
                }
                return true;
            }
        });
        callList.setOnItemClickListener(this);
        loader = new MediaLoader(activity);

        deleteAllIcon = activity.findViewById(R.id.iv_del_all);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode a tap toggles the row; in normal mode only rows that have a _file_name open
        // playback, and other rows do nothing.
        if (mode == EditMode.Edit) {
            adapter.toggleSelection(position);
        } else if (mode == EditMode.Normal && records.get(position).get("_file_name") != null) {
            // The bell's recording of this alarm, from its start.
            HashMap<String, Object> row = records.get(position);
            // The row's _gid, _name, _username and _passwd columns fill the device the player
            // connects to, while _file_name names the recording.
            DeviceRecordInfo device = new DeviceRecordInfo();
            device.setDevGid((String) row.get("_gid"));
            device.setDevName((String) row.get("_name"));
            device.setUserName((String) row.get("_username"));
            device.setPwd((String) row.get("_passwd"));
            RecordInfo file = new RecordInfo();
            file.setFileName((String) row.get("_file_name"));
            file.setIntervalTimeFile(15);
            // Both objects travel to the player as extras under "recordInfo" and "fileInfo".
            startActivity(new Intent(activity, PlayVideoRemoteActivity.class)
                    .putExtra("recordInfo", device).putExtra("fileInfo", file));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so rows added while the page was away show up.
        loadCallLogs();
        loadMediaList();
    }

    /**
     * Going to Normal clears the adapter's selection and shows the normal bar before the adapter
     * learns the new mode.
     */
    public void setMode(EditMode mode) {
        this.mode = mode;
        if (mode == EditMode.Normal) {
            adapter.clearSelection();
            showNormalBar();
        } else {
            showEditBar();
        }
        adapter.setMode(mode);
    }

    /**
     * Looks up the activity's edit-bar views on each call, hides the four tab labels and the
     * delete-all icon, and reattaches the three button listeners.
     */
    public void showEditBar() {
        backIcon = activity.findViewById(R.id.iv_back_to_normal);
        deleteIcon = activity.findViewById(R.id.iv_del_main);
        selectAllIcon = activity.findViewById(R.id.iv_select_all_main);
        bottomBar = activity.findViewById(R.id.ll_bottom_diainfo);
        tabMenu = (LinearLayout) activity.findViewById(R.id.tab_menu);
        bottomBar.setVisibility(View.VISIBLE);
        tabMenu.setVisibility(View.GONE);
        deleteIcon.setVisibility(View.VISIBLE);
        selectAllIcon.setVisibility(View.VISIBLE);
        deviceTab.setVisibility(View.GONE);
        callLogTab.setVisibility(View.GONE);
        fileTab.setVisibility(View.GONE);
        settingTab.setVisibility(View.GONE);
        deleteAllIcon.setVisibility(View.GONE);

        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog appears only when the adapter has reported at least one
                // checked row.
                if (selected != null && selected.size() != 0)
                    new AlertDialog.Builder(activity)
                            .setTitle(getString(R.string.DM_Confirm_to_delete))
                            .setPositiveButton(getString(R.string.FM_DeleteFile), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The empty check runs after removal, so deleting the last row
                                    // returns the page to normal mode.
                                    deleteSelected();
                                    updateEmptyView();
                                }
                            })
                            .setNegativeButton(getString(R.string.CL_Cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create().show();
            }
        });

        selectAllIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.selectAll(allSelected);
                if (allSelected) allSelected = false;
                else allSelected = true;
            }
        });

        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setMode(EditMode.Normal);
            }
        });

    }

    /**
     * Uses views looked up in showEditBar, so it must follow at least one showEditBar call; the
     * calls in this class reach it only when leaving edit mode.
     */
    public void showNormalBar() {

        bottomBar.setVisibility(View.GONE);
        tabMenu.setVisibility(View.VISIBLE);
        deleteIcon.setVisibility(View.GONE);
        selectAllIcon.setVisibility(View.GONE);
        deviceTab.setVisibility(View.VISIBLE);
        callLogTab.setVisibility(View.VISIBLE);
        fileTab.setVisibility(View.VISIBLE);
        settingTab.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);
        deleteAllIcon.setVisibility(View.VISIBLE);

    }
}
