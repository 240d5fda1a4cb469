/*
 * Stores string values under string keys in the cache table and reads them back one at a time.
 * Both calls use the shared connection from Database.getDatabase and hold the same instance lock,
 * so a read through this helper never interleaves with a write through it.
 */
package net.valvato.emuch.storage;

import android.content.ContentValues;
import android.database.Cursor;

public class CacheDBHelper {
    
    public static final String TABLE_NAME = "cache";
    public static final String KEY_KEY = "key";
    public static final String KEY_EXPIRED = "expired";
    public static final String KEY_VALUE = "value";

    private static CacheDBHelper dbObj = null;
    
    private byte[] lock = new byte[1];

    private CacheDBHelper() {
    }
    
    public static CacheDBHelper getInstance() {
        if (dbObj == null) {
            dbObj = new CacheDBHelper();
        }
        return dbObj;
    }

    private final String[] columns = {
            KEY_VALUE
    };

    public boolean save(String key, String value) {
        synchronized (lock) {

            ContentValues v = new ContentValues();
            v.put(KEY_KEY, key);
            v.put(KEY_VALUE, value);
            boolean result = false;
            // Replace removes any row with the same primary key before inserting, so saving a key
            // twice keeps only the newest value; a failed write returns -1 and yields false.
            if (Database.getDatabase().replace(TABLE_NAME, null, v) > 0)
                result = true;
            return result;
        }
    }

    public String getValue(String key) {
        synchronized (lock) {
            String selection = KEY_KEY + "=?";
            Cursor cursor = Database.getDatabase().query(true, TABLE_NAME, columns,
                    selection, new String[] { String.valueOf(key) }, null, null, null, "1");
            // Stays null when no row matches the key.
            String value = null;
            if (cursor.moveToFirst())
                value = cursor.getString(0);
            cursor.close();

            return value;
        }
    }
}
