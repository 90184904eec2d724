/*
 * Singleton wrapper over one private SharedPreferences file. It stores strings, ints and longs,
 * and stores objects as Java-serialized bytes encoded as Base64 text. init must run before
 * getInstance is used. Writes use apply, and a failed object write or read is printed and yields
 * nothing instead of throwing.
 */
package drabelio.sino.jane.com.drabelio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 本地保存 (SharedPreferences), 对象以序列化后的 Base64 文本保存
 */
public class MySpUtils {
    /**
     * Stays null until init runs, so any getInstance call before that returns null.
     */
    private static MySpUtils instance;
    private final SharedPreferences sp;

    private MySpUtils(Context context) {
        sp = context.getSharedPreferences("drabelio", Context.MODE_PRIVATE);
    }

    /**
     * 由 Application 调用一次
     */
    public static void init(Context context) {
        // Holding the application context keeps the singleton from pinning an activity.
        instance = new MySpUtils(context.getApplicationContext());
    }

    public static MySpUtils getInstance() {
        return instance;
    }

    public void set(String key, String value) {
        // apply commits to memory at once and writes to disk asynchronously.
        sp.edit().putString(key, value).apply();
    }

    public void set(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void set(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    /**
     * The value must be Serializable all the way down; otherwise writeObject throws and nothing is
     * stored.
     */
    public void set(String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing flushes the object stream, so the byte array holds the whole object before
            // it is encoded.
            out.close();
            set(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String get(String key) {
        // A missing key reads as the empty string, not null.
        return sp.getString(key, "");
    }

    public int getInt(String key) {
        // A missing key reads as 0.
        return sp.getInt(key, 0);
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    /**
     * @return set 保存的对象, 没有时为 null
     */
    public Object getBean(String key) {
        // A null default tells an absent key apart from a stored value.
        String text = sp.getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * All removals go through one editor and one apply; calling it with no keys just applies an
     * empty edit.
     */
    public void remove(String... keys) {
        SharedPreferences.Editor editor = sp.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
