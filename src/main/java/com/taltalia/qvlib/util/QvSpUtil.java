package com.taltalia.qvlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltalia.qvlib.base.QvBaseApp;

/**
 * SharedPreferences wrapper. The file name comes from the subclass and is read on each access,
 * so a subclass field initialised after this constructor is already set. A missing int reads -1.
 */
public abstract class QvSpUtil {

    protected abstract String getSharePreferencesName();

    public abstract String serialize(Object object);

    public abstract Object deSerialize(String str);

    public SharedPreferences getSP() {
        return QvBaseApp.getInstance().getSharedPreferences(getSharePreferencesName(), Context.MODE_PRIVATE);
    }

    public void setBooleanValue(String key, boolean value) {
        getSP().edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanValue(String key) {
        return getSP().getBoolean(key, false);
    }

    public void setIntValue(String key, int value) {
        getSP().edit().putInt(key, value).apply();
    }

    public int getIntValue(String key) {
        return getSP().getInt(key, -1);
    }

    public void setValue(String key, String value) {
        getSP().edit().putString(key, value).apply();
    }

    public String getValue(String key) {
        return getSP().getString(key, null);
    }
}
