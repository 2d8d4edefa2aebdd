/*
 * Stores the app's settings as typed key/value pairs through the QvSpUtil base, under the name
 * held in prefsName, and is shared as one lazily created instance. Each getter and setter pair
 * works on the same key. Several keys join a fixed prefix or suffix to a caller-supplied id, so
 * one value is kept per device or group. serialize and deSerialize turn objects into Base64 text
 * and back so they can be stored as strings. Both swallow errors and return an empty string or
 * null instead of throwing.
 */
package app.core;

import android.content.Context;
import android.util.Base64;

import app.config.AppFlags;

import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.util.QvSpUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class AppPreferences extends QvSpUtil {
    /**
     * volatile lets the unlocked first check in getInstance see a fully constructed object, not
     * one still being built by another thread.
     */
    private static volatile AppPreferences instance;
    private String prefsName = "config";

    /**
     * The context is ignored, so it makes no difference which caller's context reaches getInstance
     * first.
     */
    private AppPreferences(Context context) {
    }

    private AppPreferences() {
    }

    public void setVibration(boolean isVibration) {
        setBooleanValue("vibration", isVibration);
    }

    public int getScreenHeight() {
        return getIntValue("AISSH");
    }

    public int getScreenWidth() {
        return getIntValue("AISSW");
    }

    /**
     * The key is gid plus "_sss": for gid "g1" the channel is read from "g1_sss", the same key
     * setSavedChannel writes.
     */
    public int getSavedChannel(String gid) {
        return getIntValue(gid + "_sss");
    }

    public int getIntByKey(String key) {
        return getIntValue(key);
    }

    @Override
    public Object deSerialize(String str) {
        Object obj = null;
        try {
            // Base64.DEFAULT matches the flag used in serialize, so the line breaks that encoding
            // inserts are accepted here.
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            obj = objectInputStream.readObject();
            objectInputStream.close();
            byteArrayInputStream.close();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public boolean isFirstUse() {
        return getBooleanValue("is_first_use");
    }

    @Override
    protected String getSharePreferencesName() {
        return this.prefsName;
    }

    /**
     * The prefix and key are joined with no separator: key "7" reads "lock_number7".
     */
    public int getLockNumber(String key) {
        return getIntValue("lock_number" + key);
    }

    public boolean isMove(String key) {
        return getBooleanValue("move" + key);
    }

    public boolean isNotificationSound() {
        return getBooleanValue("notificationSound");
    }

    public boolean isRing(String key) {
        return getBooleanValue("ring" + key);
    }

    public boolean isVibration() {
        return getBooleanValue("vibration");
    }

    public boolean isDebugMode() {
        // Unlike the other flags, the default comes from AppFlags.DEFAULT_DEBUG_MODE.
        return getSP().getBoolean("adm", AppFlags.DEFAULT_DEBUG_MODE);
    }

    public boolean isPushRenewalPending() {
        return getBooleanValue("anrp");
    }

    public void setIntByKey(String key, int valueInt) {
        setIntValue(key, valueInt);
    }

    public void setDebugMode(boolean enabled) {
        setBooleanValue("adm", enabled);
    }

    public void setScreenHeight(int height) {
        setIntValue("AISSH", height);
    }

    public void setScreenWidth(int width) {
        setIntValue("AISSW", width);
    }

    public void setPushRenewalPending(boolean pending) {
        setBooleanValue("anrp", pending);
    }

    @Override
    public String serialize(Object object) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Stays empty if writing fails, so callers get "" rather than an exception.
        String serStr = "";
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(object);
            serStr = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
            objectOutputStream.close();
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return serStr;
    }

    public void setSavedChannel(String gid, int channel) {
        setIntValue(gid + "_sss", channel);
    }

    public void putInt(String key, int value) {
        setIntValue(key, value);
    }

    public void setFirstUse(boolean isFirst) {
        setBooleanValue("is_first_use", isFirst);
    }

    public void setLockNumber(String key, int lockNumber) {
        setIntValue("lock_number" + key, lockNumber);
    }

    public void setMove(String devId, boolean isMove) {
        setBooleanValue("move" + devId, isMove);
    }

    public void setNotificationSound(boolean isNotificationSound) {
        setBooleanValue("notificationSound", isNotificationSound);
    }

    public void setRing(String key, boolean isRing) {
        setBooleanValue("ring" + key, isRing);
    }

    /**
     * Uses the QvBaseApp application object as the context. Because the constructor ignores it,
     * this returns the same instance as getInstance.
     */
    public static AppPreferences getDefault() {
        return getInstance(QvBaseApp.getInstance());
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null. The second
     * check stops two threads that both saw null from building two objects.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences(context);
                }
            }
        }
        return instance;
    }
}
