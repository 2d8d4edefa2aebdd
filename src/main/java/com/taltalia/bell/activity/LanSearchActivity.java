/*
 * Searches the local network for devices through LanSearchIndep and lists the id of each device it
 * reports; tapping a row opens DeviceAddActivity with that id as the "GID" extra. On every resume
 * the list is cleared, a view is attached to listLayout through AppUtils, and message 6 is posted,
 * which starts the search and schedules message 7 after ten seconds. Results arrive through
 * onSearched and are added to deviceData on the main thread; the adapter displays this same list.
 * onSearchFinish removes message 7 and posts message 5, which detaches the view and either
 * refreshes the list or shows a failure toast. The handler holds the activity weakly, and
 * onDestroy releases the searcher and empties the handler's queue.
 */
package com.taltalia.bell.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.godrej.seethru.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.qvlib.util.LogUtil;

import glnk.client.OnLanSearchListener;
import glnk.client.indep.LanSearchIndep;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import app.db.DeviceDatabase;

import app.core.AppUtils;

/**
 * 局域网搜索
 *
 */
public class LanSearchActivity extends BaseActivity implements OnLanSearchListener, View.OnClickListener {

    private ListView deviceList = null;
    private DeviceAdapter adapter = null;
    /**
     * The adapter is given this same list instance, so rows added here appear once
     * notifyDataSetChanged is called. Each map holds "gid" and "ip" strings.
     */
    private ArrayList<HashMap<String, Object>> deviceData = new ArrayList<>();
    /**
     * Created in initData and set to null in onDestroy after it is released.
     */
    private LanSearchIndep lanSearcher = null;
    private RelativeLayout listLayout;
    private ImageView backButton, cancelButton;

    SearchHandler handler = new SearchHandler(this);

    /**
     * The handler is static and holds only a weak reference, so queued messages do not keep a
     * destroyed activity alive; messages that arrive after the activity is collected are dropped.
     */
    private static class SearchHandler extends Handler {
        private final WeakReference<LanSearchActivity> activityRef;

        private SearchHandler(LanSearchActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage (Message msg){
            super.handleMessage(msg);
            LanSearchActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // search finished
                case 5: {
                    AppUtils.detachFromLayout(activity.listLayout);
                    // deviceData is initialised with the field, so this branch is taken when the
                    // search finished with no results.
                    if (activity.deviceData != null && activity.deviceData.size() == 0) {
                        Toast.makeText(activity.getApplicationContext(),
                                activity.getString(R.string.DM_Search_Fail), Toast.LENGTH_SHORT)
                                .show();
                    } else{
                        activity.refreshList();
                    }
                    break;
                }
                // start searching, with a timeout
                case 6: {
                    // The return value of start is only logged, and the timeout is scheduled
                    // regardless of it.
                    int ret = activity.lanSearcher.start();
                    LogUtil.d("lanSearcher.start:  ret ="+ ret);
                    // If the search has not finished within 10000 ms, message 7 reports failure;
                    // onSearchFinish removes it when the search ends first.
                    activity.handler.sendEmptyMessageDelayed(7, 10000);
                }
                    break;
                // search timed out
                case 7: {
                    AppUtils.detachFromLayout(activity.listLayout);
                    Toast.makeText(activity.getApplicationContext(),
                            activity.getString(R.string.DM_Search_Fail), Toast.LENGTH_SHORT).show();
                }
                    break;
                default:
                    break;
            }
        }
    }

    private void refreshList() {
        DeviceDatabase db = new DeviceDatabase(this);
        refreshAdapter(db);
        db.close();
    }

    /**
     * Redraws the rows from deviceData, which the adapter shares.
     */
    private void refreshAdapter(DeviceDatabase db) {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initData() {
        adapter = new DeviceAdapter(this, deviceData);
        deviceList.setAdapter(adapter);
        // The activity acts as both the context and the listener, so results return through
        // onSearched and onSearchFinish.
        lanSearcher = new LanSearchIndep(this, this);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LanSearchActivity.this, DeviceAddActivity.class);
                // The "gid" value is the String that onSearched stored.
                intent.putExtra("GID", (CharSequence) deviceData.get(position).get("gid"));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initViews() {
        listLayout = (RelativeLayout) findViewById(R.id.lanListView_RelativieLayout);
        backButton = (ImageView) findViewById(R.id.iv_back);
        cancelButton = (ImageView) findViewById(R.id.iv_config_device_cancel);
        deviceList = (ListView) findViewById(R.id.lanListview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.iv_config_device_cancel:
                // Unlike back, cancel goes to MainTabActivity before closing this screen.
                Intent intent = new Intent(this, MainTabActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or Android throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lansearch);
        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        // These steps run in one main-thread call, so no queued message 6 can run against the
        // nulled searcher before the queue is cleared.
        lanSearcher.release();
        lanSearcher = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing on each resume means that returning from DeviceAddActivity starts a fresh
        // search from an empty list.
        deviceData.clear();
        AppUtils.attachToLayout(listLayout, getApplicationContext());
        handler.sendEmptyMessage(6);
        // Shows the emptied list at once instead of the rows from the previous search.
        refreshList();
    }

    @Override
    public void onSearched(String gid, String ip) {
        LogUtil.d("onSearched");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("gid", gid);
        map.put("ip", ip);
        // The searcher reports on its own thread; the list data changes on the main thread.
        runOnUiThread(() -> deviceData.add(map));
    }

    @Override
    public void onSearchFinish() {
        LogUtil.d("onSearchFinish");
        // Removing the timeout first keeps a failure toast from following a search that completed.
        handler.removeMessages(7);
        handler.sendEmptyMessage(5);
    }

    @Override
    public void onSearched2(String gid, String ip) {

    }

    /**
     * The adapter reads the list passed to it, which is the activity's deviceData.
     */
    class DeviceAdapter extends BaseAdapter {

        private Context context = null;
        private ArrayList<HashMap<String, Object>> devices = null;

        public DeviceAdapter(Context context, ArrayList<HashMap<String, Object>> devices) {
            this.context = context;
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return null == devices ? 0 : devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A view is inflated only when none is recycled; its holder is stored as the tag so
            // that later calls skip the findViewById lookups.
            if (null == convertView) {
                DeviceViewHolder holder = new DeviceViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_lan_search_device, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_dev_name);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
                convertView.setTag(holder);
            }
            DeviceViewHolder holder = (DeviceViewHolder) convertView.getTag();
            // Each row shows the device id as its name, with the same icon for every row.
            holder.nameView.setText((CharSequence) devices.get(position).get("gid"));
            holder.iconView.setImageResource(R.drawable.newdevice_list_icon);
            return convertView;

        }

        private class DeviceViewHolder {
            private TextView nameView;
            private ImageView iconView;
        }
    }
}
