/*
 * Shows the devices stored in tb_device, each tagged with a _status, and gives an entry point for
 * adding one. onResume refills the list from the database, takes each status from AppConfig, and
 * then sets the title and add controls from the count. Between resumes, DeviceStatusEvent posts
 * received on the main thread update the matching row. The fragment stays registered on the
 * default EventBus from onCreateView to onDestroyView, so statuses arrive only while its view
 * exists.
 */
package app.files;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.godrej.seethru.R;
import com.taltalia.bell.activity.AddListActivity;
import com.taltalia.qvlib.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import adapter.DeviceAdapter;
import app.config.AppConfig;
import app.db.DeviceDatabase;
import app.event.DeviceStatusEvent;

public class DeviceListFragment extends Fragment implements View.OnClickListener {
    /**
     * Static and public, so the same list outlives this fragment and is shared by every instance
     * and by any other class that reads it.
     */
    public static ArrayList<HashMap<String, Object>> deviceList = new ArrayList<HashMap<String, Object>>();
    private ListView listView;
    private TextView titleText;
    private TextView promptText;
    private Button addDeviceButton;
    private ImageView addDeviceIcon;
    private DeviceAdapter deviceAdapter;


    /**
     * With no devices, the title is plain and the large add button and its prompt are shown.
     * Otherwise the small add icon replaces them and the title carries the count; for example,
     * three devices give the title text followed by "(3)".
     */
    private void setBottomBar() {
        if (deviceList.size() == 0) {
            titleText.setText(R.string.TB_Device);
            addDeviceButton.setVisibility(View.VISIBLE);
            promptText.setVisibility(View.VISIBLE);
            addDeviceIcon.setVisibility(View.GONE);
        } else {
            titleText.setText(getResources().getString(R.string.TB_Device) + "(" + deviceList.size() + ")");
            addDeviceButton.setVisibility(View.GONE);
            promptText.setVisibility(View.GONE);
            addDeviceIcon.setVisibility(View.VISIBLE);
        }
    }

    private void fillDeviceList() {
        String sql = "select * from tb_device";
        DeviceDatabase dd = new DeviceDatabase(getActivity());
        dd.queryListInto(deviceList, sql, null);
        dd.close();
        // Reversed in place after the query, so the list shows rows in the opposite order to the
        // query result.
        Collections.reverse(deviceList); //集合反转
        for (HashMap<String, Object> device : deviceList) {
            // String.valueOf turns a missing _gid into "null" rather than throwing, so the status
            // lookup always gets a key.
            String gid = String.valueOf(device.get("_gid"));
            device.put("_status", AppConfig.getDeviceStatus(gid));
        }
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.i("onActivityCreated()");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The small icon and the large button both open the add screen.
            case R.id.iv_add_dev:
            case R.id.btn_add_device:
                Intent intent = new Intent(getActivity(), AddListActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i("onCreateView()");
        View view = inflater.inflate(R.layout.fragment_device, null);

        titleText = view.findViewById(R.id.tv_app_title_text);
        promptText = view.findViewById(R.id.tv_add_dev);
        addDeviceIcon = view.findViewById(R.id.iv_add_dev);
        addDeviceButton = view.findViewById(R.id.btn_add_device);
        addDeviceIcon.setOnClickListener(this);
        addDeviceButton.setOnClickListener(this);

        listView = view.findViewById(R.id.lanListview);
        deviceAdapter = new DeviceAdapter(getActivity(), deviceList);
        listView.setAdapter(deviceAdapter);

        // Paired with unregister in onDestroyView, because EventBus throws when the same
        // subscriber is registered twice.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateChange(DeviceStatusEvent evt) {
        LogUtil.i("gid: " + evt.getGid() + ", status: " + evt.getStatus());
        // Any exception while matching a row or notifying the adapter is printed, and the event is
        // dropped.
        try {
            for (HashMap<String, Object> device : deviceList) {
                // Only the first row with a matching gid is updated; a row without _gid is passed.
                if (evt.getGid().equals(device.get("_gid"))) {
                    device.put("_status", evt.getStatus());
                    break;
                }
            }
            deviceAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is filled first, because setBottomBar reads the refreshed count.
        fillDeviceList();
        setBottomBar();
    }
}
