/*
 * Wraps a SQLite database of device records and call log records behind SQL helpers that turn
 * cursor rows into maps keyed by column name. Constructing an instance opens the database for
 * writing. Through the nested helper, that creates both tables on first use or migrates an older
 * schema up to version 4, and close releases it. Query methods run raw SQL with bound arguments,
 * read all rows or only the first, and close the cursor before returning. Update methods bind
 * values into fixed UPDATE statements on tb_device.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taltalia.qvlib.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceDatabase {

  /**
   * Schema version 4: a fresh database is built by onCreate with every column already present,
   * while an existing file at a lower version goes through onUpgrade.
   */
  public class OpenHelper extends SQLiteOpenHelper {
    public OpenHelper(Context context) {
      super(context, "Bell.db", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // The device table already includes _reserve2 to _reserve4, which upgradeToV4 adds for older
      // files, so both paths end with the same device columns.
      db.execSQL("CREATE TABLE IF NOT EXISTS [tb_device] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,[_name] VARCHAR2(32),[_gid] VARCHAR2(32),[_ip] VARCHAR2(64),[_port] INTEGER,[_username] VARCHAR2(32),[_passwd] VARCHAR2(32),[_channels] INTEGER,[_alarmSW] INTEGER,[_alarmCount] INTEGER,[_validation] INTEGER,[_status] INTEGER,[_version] VARCHAR2(8),[_type] VARCHAR2(8),[_descrip] VARCHAR2(128),[_reserve1] VARCHAR2(32),[_delay_time] VARCHAR2(32),[_seekbar_position] INTEGER,[_unlock_time] LONG,[_reserve2] VARCHAR2(32),[_reserve3] INTEGER,[_reserve4] INTEGER )");
      // Likewise this table already has _channelId, _accept_or_refuse_time and the user and
      // reserve columns that the upgrade steps add.
      db.execSQL("CREATE TABLE IF NOT EXISTS [tb_call_log] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,[_name] VARCHAR2(32),[_gid] VARCHAR2(32),[_date] VARCHAR2(32),[_is_call_in] INTEGER, [_is_refuse] INTEGER,[_file_name] VARCHAR2(32), [_channelId] INTEGER, [_accept_or_refuse_time] VARCHAR2(32), [_username] VARCHAR2(32), [_passwd] VARCHAR2(32), [_reserve1] VARCHAR2(32), [_reserve2] VARCHAR2(32), [_reserve3] INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Steps are chained so an older version reaches the target. From 1 to 4 the code runs
      // upgradeToV2, upgradeToV3, then upgradeToV4 and addCallLogColumns; from 3 to 4 only the
      // last two run.
      if (2 == newVersion) {
        upgradeToV2(db);
      } else if (3 == newVersion) {
        if (1 == oldVersion) {
          upgradeToV2(db);
        }
        upgradeToV3(db);
      } else if (4 == newVersion) {
        if (1 == oldVersion) {  // 1-->2-->3-->4
          upgradeToV2(db);
          upgradeToV3(db);
        }
        // 2-->3-->4
        else if (2 == oldVersion) {
          upgradeToV3(db);
        }
        // addCallLogColumns has no catch of its own, so a failing ALTER there lands here and the
        // remaining ALTER statements in that method are skipped.
        try {
          LogUtil.i("onUpgrade()");
          upgradeToV4(db);
          addCallLogColumns(db);
        } catch (SQLException e) {
          LogUtil.e("Exception upgrading from version 3 to version 4");
        }
      }
    }
  }

  private SQLiteDatabase database = null;

  private OpenHelper helper = null;

  /**
   * Opening for writing is what triggers onCreate or onUpgrade, so the schema is current before
   * any query runs.
   */
  public DeviceDatabase(Context context) {
    helper = new OpenHelper(context);
    database = helper.getWritableDatabase();
  }

  private void readCallLogFields(HashMap<String, Object> item, Cursor cursor) {
    // Copies one tb_call_log row into the map. getColumnIndexOrThrow throws
    // IllegalArgumentException for a column the query did not select, so SQL passed to queryList
    // must return all of these columns, as "select * from tb_call_log" does.
    int colIndex = cursor.getColumnIndexOrThrow("_id");
    int id = cursor.getInt(colIndex);
    item.put("_id", id);
    colIndex = cursor.getColumnIndexOrThrow("_name");
    String name = cursor.getString(colIndex);
    item.put("_name", name);

    colIndex = cursor.getColumnIndexOrThrow("_gid");
    String gid = cursor.getString(colIndex);
    item.put("_gid", gid);
    colIndex = cursor.getColumnIndexOrThrow("_date");
    String date = cursor.getString(colIndex);
    item.put("_date", date);

    colIndex = cursor.getColumnIndexOrThrow("_is_call_in");
    int isCallIn = cursor.getInt(colIndex);
    item.put("_is_call_in", isCallIn);

    colIndex = cursor.getColumnIndexOrThrow("_is_refuse");
    int isRefuse = cursor.getInt(colIndex);
    item.put("_is_refuse", isRefuse);

    colIndex = cursor.getColumnIndexOrThrow("_file_name");
    String fileName = cursor.getString(colIndex);
    item.put("_file_name", fileName);

    colIndex = cursor.getColumnIndexOrThrow("_channelId");
    // _channelId is declared integer but read as text, so callers find a String under this key.
    String channelId = cursor.getString(colIndex);
    item.put("_channelId", channelId);

    colIndex = cursor.getColumnIndexOrThrow("_accept_or_refuse_time");
    String acceptTime = cursor.getString(colIndex);
    item.put("_accept_or_refuse_time", acceptTime);

    colIndex = cursor.getColumnIndexOrThrow("_username");
    String username = cursor.getString(colIndex);
    item.put("_username", username);

    colIndex = cursor.getColumnIndexOrThrow("_passwd");
    String passwd = cursor.getString(colIndex);
    item.put("_passwd", passwd);

    colIndex = cursor.getColumnIndexOrThrow("_reserve1");
    String reserve1 = cursor.getString(colIndex);
    item.put("_reserve1", reserve1);

    colIndex = cursor.getColumnIndexOrThrow("_reserve2");
    String reserve2 = cursor.getString(colIndex);
    item.put("_reserve2", reserve2);

    colIndex = cursor.getColumnIndexOrThrow("_reserve3");
    String reserve3 = cursor.getString(colIndex);
    item.put("_reserve3", reserve3);
  }

  /**
   * 设备字段
   */
  private void readDeviceFields(HashMap<String, Object> item, Cursor cursor) {
    // Same mapping for tb_device rows. Any column missing from the query makes
    // getColumnIndexOrThrow throw, so queryFirst and queryListInto need a select of all device
    // columns.
    int colIndex = cursor.getColumnIndexOrThrow("_id");
    int id = cursor.getInt(colIndex);
    item.put("_id", id);
    colIndex = cursor.getColumnIndexOrThrow("_name");
    String name = cursor.getString(colIndex);
    item.put("_name", name);

    colIndex = cursor.getColumnIndexOrThrow("_gid");
    String gid = cursor.getString(colIndex);
    item.put("_gid", gid);
    colIndex = cursor.getColumnIndexOrThrow("_ip");
    String ip = cursor.getString(colIndex);
    item.put("_ip", ip);

    colIndex = cursor.getColumnIndexOrThrow("_port");
    int port = cursor.getInt(colIndex);
    item.put("_port", port);

    colIndex = cursor.getColumnIndexOrThrow("_username");
    String username = cursor.getString(colIndex);
    item.put("_username", username);

    colIndex = cursor.getColumnIndexOrThrow("_passwd");
    String passwd = cursor.getString(colIndex);
    item.put("_passwd", passwd);

    colIndex = cursor.getColumnIndexOrThrow("_channels");
    int channels = cursor.getInt(colIndex);
    item.put("_channels", channels);

    colIndex = cursor.getColumnIndexOrThrow("_alarmSW");
    int alarmSW = cursor.getInt(colIndex);
    item.put("_alarmSW", alarmSW);

    colIndex = cursor.getColumnIndexOrThrow("_alarmCount");
    int alarmCount = cursor.getInt(colIndex);
    item.put("_alarmCount", alarmCount);

    colIndex = cursor.getColumnIndexOrThrow("_validation");
    int validation = cursor.getInt(colIndex);
    item.put("_validation", validation);

    colIndex = cursor.getColumnIndexOrThrow("_status");
    int status = cursor.getInt(colIndex);
    item.put("_status", status);

    colIndex = cursor.getColumnIndexOrThrow("_version");
    String version = cursor.getString(colIndex);
    item.put("_version", version);

    colIndex = cursor.getColumnIndexOrThrow("_type");
    // _type is put in the map as an Integer, while the columns after it, including
    // _seekbar_position and _unlock_time, are put as strings.
    int type = cursor.getInt(colIndex);
    item.put("_type", type);

    colIndex = cursor.getColumnIndexOrThrow("_descrip");
    String descrip = cursor.getString(colIndex);
    item.put("_descrip", descrip);

    colIndex = cursor.getColumnIndexOrThrow("_reserve1");
    String reserve1 = cursor.getString(colIndex);
    item.put("_reserve1", reserve1);

    colIndex = cursor.getColumnIndexOrThrow("_delay_time");
    String delayTime = cursor.getString(colIndex);
    item.put("_delay_time", delayTime);

    colIndex = cursor.getColumnIndexOrThrow("_seekbar_position");
    String seekbarPosition = cursor.getString(colIndex);
    item.put("_seekbar_position", seekbarPosition);

    colIndex = cursor.getColumnIndexOrThrow("_unlock_time");
    String unlockTime = cursor.getString(colIndex);
    item.put("_unlock_time", unlockTime);

    colIndex = cursor.getColumnIndexOrThrow("_reserve2");
    String reserve2 = cursor.getString(colIndex);
    item.put("_reserve2", reserve2);

    colIndex = cursor.getColumnIndexOrThrow("_reserve3");
    String reserve3 = cursor.getString(colIndex);
    item.put("_reserve3", reserve3);

    colIndex = cursor.getColumnIndexOrThrow("_reserve4");
    String reserve4 = cursor.getString(colIndex);
    item.put("_reserve4", reserve4);
  }



  private void upgradeToV2(SQLiteDatabase db) {
    // Each upgrade step catches its own SQLException and only logs it, so onUpgrade goes on with
    // the next step even when one statement fails, such as adding a column that already exists.
    try {
      LogUtil.i("onUpgrade()");
      // call_log, 增加一列:channelId
      db.execSQL("alter table tb_call_log add column _channelId integer;");
    } catch (SQLException e) {
      LogUtil.e("Exception upgrading from version 1 to version 2");
    }
  }

  private void upgradeToV3(SQLiteDatabase db) {
    try {
      LogUtil.i("onUpgrade()");
      // call_log, 增加一列:ACCEPT_OR_REFUSE_TIME
      db.execSQL("alter table tb_call_log add column _accept_or_refuse_time varchar2(32);");
    } catch (SQLException e) {
      LogUtil.e("Exception upgrading from version 2 to version 3");
    }
  }

  private void upgradeToV4(SQLiteDatabase db) {
    try {
      LogUtil.i("onUpgrade()");
      // tb_device, 增加三列
      db.execSQL("alter table tb_device add column _reserve2 varchar2(32);");
      db.execSQL("alter table tb_device add column _reserve3 integer;");
      db.execSQL("alter table tb_device add column _reserve4 integer;");
    } catch (SQLException e) {
      LogUtil.e("Exception upgrading from version 3 to version 4");
    }
  }

  /**
   * The fields are set to null after closing, so a second call, such as the one from finalize,
   * does nothing. Methods that use database must not run after close, since the field is then
   * null.
   */
  public void close() {
    if (database != null) {
      database.close();
      database = null;
    }

    if (helper != null) {
      helper.close();
      helper = null;
    }
  }

  public void execSql(String sql) {
    database.execSQL(sql);
  }

  public void execSqlWithArgs(String sql, Object[] bindArgs){
    // bindArgs are bound in order to the ? placeholders, so values travel as parameters rather
    // than being joined into the SQL text.
    database.execSQL(sql, bindArgs);
  }

  @Override
  protected void finalize() throws Throwable {
    close();
    super.finalize();
  }

  public Cursor rawQuery(String sql, String[] selectionArgs) {
    return database.rawQuery(sql, selectionArgs);
  }

  /**
   * 呼叫日志列表
   */
  public void queryList(ArrayList<HashMap<String, Object>> result, String sql, String[] selectionArgs) {
    // Clears result before filling it, so the list holds only this query's rows and ends empty
    // when nothing matches.
    Cursor cursor = rawQuery(sql, selectionArgs);
    result.clear();
    while (cursor.moveToNext()) {
      HashMap<String, Object> item = new HashMap<String, Object>();
      readCallLogFields(item, cursor);
      result.add(item);
    }
    cursor.close();
  }

  /**
   * 延时时间
   */
  public String queryDelayTime(String sql, String[] selectionArgs) {
    Cursor cursor = rawQuery(sql, selectionArgs);
    // Defaults to "0" when no row matches or the column is null; only the first row is read.
    String delayTime = "0";
    if (cursor.moveToNext()) {
      int colIndex = cursor.getColumnIndexOrThrow("_delay_time");
      String actualDelayTime = cursor.getString(colIndex);
      if (actualDelayTime != null) {
        delayTime = actualDelayTime;
      }
    }
    cursor.close();
    return delayTime;
  }

  /**
   * 查询第一条设备记录
   */
  public HashMap<String, Object> queryFirst(String sql, String[] selectionArgs) {
    // Returns null when the query yields no row; any rows after the first are ignored.
    Cursor cursor = rawQuery(sql, selectionArgs);
    HashMap<String, Object> item;
    if (cursor.moveToNext()) {
      item = new HashMap<String, Object>();
      readDeviceFields(item, cursor);
    } else {
      item = null;
    }
    cursor.close();
    return item;
  }

  /**
   * 查询设备列表
   */
  public void queryListInto(ArrayList<HashMap<String, Object>> result, String sql, String[] selectionArgs) {
    // Same flow as queryList but maps device columns, so the caller's list is replaced by the
    // device rows.
    Cursor cursor = rawQuery(sql, selectionArgs);
    result.clear();
    while (cursor.moveToNext()) {
      HashMap<String, Object> item = new HashMap<String, Object>();
      readDeviceFields(item, cursor);
      result.add(item);
    }
    cursor.close();
  }

  public String queryPasswd(String sql, String[] selectionArgs) {
    Cursor cursor = rawQuery(sql, selectionArgs);
    // Returns "" when no row matches, but a matching row whose _passwd is null yields null.
    String passwd = "";
    if (cursor.moveToNext()) {
      int colIndex = cursor.getColumnIndexOrThrow("_passwd");
      passwd = cursor.getString(colIndex);
    }
    cursor.close();
    return passwd;
  }

  /**
   * 拖动进度条位置
   */
  public int querySeekbarPosition(String sql, String[] selectionArgs) {
    // The stored text is parsed as an int: "35" gives 35 and a null value gives 0. A non-numeric
    // string makes parseInt throw NumberFormatException, and finally still closes the cursor.
    Cursor cursor = rawQuery(sql, selectionArgs);
    int seekbarPosition = 0;
    try {
      if (cursor.moveToNext()) {
        int colIndex = cursor.getColumnIndexOrThrow("_seekbar_position");
        String actualSeekbarPosition = cursor.getString(colIndex);
        if (actualSeekbarPosition != null) {
          seekbarPosition = Integer.parseInt(actualSeekbarPosition);
        }
      }
    } finally {
      cursor.close();
    }
    return seekbarPosition;
  }

  public void updateReserve1(String id, String reserve1) {
    String sql = "update tb_device set _reserve1=? where _id=?";
    execSqlWithArgs(sql, new Object[]{reserve1, id});
  }

  /**
   * 设备版本,两个版本以逗号连接后保存
   */
  public void updateVersion(String id, String curVersion, String latestVersion) {
    String sql = "update tb_device set _version=? where _id=?";
    // Both versions share one column joined by a comma; for example, "1.2" and "1.3" are stored as
    // "1.2,1.3".
    execSqlWithArgs(sql, new Object[]{curVersion + "," + latestVersion, id});
  }

  /**
   * Uses the db passed in by onUpgrade rather than the instance field, because during the upgrade
   * the constructor has not yet assigned that field.
   */
  public void addCallLogColumns(SQLiteDatabase db) {
    // 增加用户名
    db.execSQL("alter table tb_call_log add column _username varchar2(32);");
    // 增加密码
    db.execSQL("alter table tb_call_log add column _passwd varchar2(32);");
    // 增加保留字段
    db.execSQL("alter table tb_call_log add column _reserve1 varchar2(32);");
    db.execSQL("alter table tb_call_log add column _reserve2 varchar2(32);");
    db.execSQL("alter table tb_call_log add column _reserve3 integer;");
  }

  public void updateDevice(HashMap<String, Object> item){
    // Writes each listed column from the map by key, and _id picks the row. A key absent from the
    // map binds null and clears that column, while _unlock_time and _reserve2 to _reserve4 are
    // left unchanged.
    String sql = "update tb_device set _name=?,_gid=?,_ip=?,_port=?,_username=?,_passwd=?,_channels=?,_alarmSW=?,_alarmCount=?,_validation=?,_version=?,_type=?,_descrip=?,_reserve1=?,_delay_time=?,_seekbar_position=? where _id=?";
    execSqlWithArgs(sql,new Object[]{
      item.get("_name"),
      item.get("_gid"),
      item.get("_ip"),
      item.get("_port"),
      item.get("_username"),
      item.get("_passwd"),
      item.get("_channels"),
      item.get("_alarmSW"),
      item.get("_alarmCount"),
      item.get("_validation"),
      item.get("_version"),
      item.get("_type"),
      item.get("_descrip"),
      item.get("_reserve1"),
      item.get("_delay_time"),
      item.get("_seekbar_position"),
      item.get("_id")
    });
  }

}
