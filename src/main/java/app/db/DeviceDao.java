/*
 * Static helpers that each open a DeviceDatabase, run one read or update against the tb_device
 * table, and close it again, so no connection is held between calls. Rows come back as maps keyed
 * by column name. The ByMap variants take such a map and use its _id entry to pick the row.
 */
package app.db;

import android.content.Context;
import android.text.TextUtils;

import com.taltalia.qvlib.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceDao {
	public static HashMap<String, Object> queryByGid(Context context, String deviceId) {
		// An empty id is logged and answered with null, the same result as when no row has a
		// matching _gid.
		if (TextUtils.isEmpty(deviceId)) {
			LogUtil.e("云ID为空!");
			return null;
		}
		DeviceDatabase database = new DeviceDatabase(context);
		HashMap<String, Object> item = database.queryFirst("select * from tb_device where _gid=?", new String[]{deviceId});
		database.close();
		return item;
	}

	public static String getReserve1(HashMap<String, Object> deviceInfo) {
		// String.valueOf turns a missing key or a null value into the text "null", which is mapped
		// back to null. A stored string that is literally "null" also comes back as null.
		String reserve1 = String.valueOf(deviceInfo.get("_reserve1"));
		return reserve1.equals("null") ? null : reserve1;
	}

	public static List<HashMap<String, Object>> queryAll(Context context) {
		ArrayList<HashMap<String, Object>> result = new ArrayList<>();
		DeviceDatabase database = new DeviceDatabase(context);
		// Passing null as the selection arguments is allowed because the SQL has no placeholders.
		database.queryListInto(result, "select * from tb_device", null);
		database.close();
		return result;
	}

	public static void updateReserve1(Context context, String id, String reserve1) {
		DeviceDatabase database = new DeviceDatabase(context);
		database.updateReserve1(id, reserve1);
		database.close();
	}

	public static void updateReserve1ByMap(Context context, HashMap<String, Object> dataMap, String reserve1) {
		updateReserve1(context, String.valueOf(dataMap.get("_id")), reserve1);
	}

	public static void updateVersion(Context context, String id, String curVersion, String latestVersion) {
		DeviceDatabase database = new DeviceDatabase(context);
		database.updateVersion(id, curVersion, latestVersion);
		database.close();
	}

	public static void updateVersionByMap(Context context, HashMap<String, Object> dataMap, String curVersion, String latestVersion) {
		updateVersion(context, String.valueOf(dataMap.get("_id")), curVersion, latestVersion);
	}
}
