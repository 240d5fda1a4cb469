/*
 * Keeps at most one splash record, replacing the previous one on every save. getSplashModel
 * rebuilds an UpdateSplashModel from that stored row. save holds an instance lock, but
 * getSplashModel does not.
 */
package net.valvato.emuch.storage;

import android.content.ContentValues;
import android.database.Cursor;

import net.valvato.emuch.model.UpdateSplashModel;

public class SplashDBHelper {
    
    public static final String TABLE_NAME = "splash";
    public static final String KEY_SPLASH_ID = "splashId";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SUBTITLE = "subtitle";
    public static final String KEY_SPLASH_URL = "splashUrl";
    public static final String KEY_BEGIN = "begin";
    public static final String KEY_END = "end";

    private static SplashDBHelper dbObj = null;

    private byte[] lock = new byte[1];
    
    private SplashDBHelper() {
    }
    
    public static SplashDBHelper getInstance() {
        if (dbObj == null) {
            dbObj = new SplashDBHelper();
        }
        return dbObj;
    }

    private final String[] columns = {
            KEY_SPLASH_ID, KEY_TITLE, KEY_SUBTITLE, KEY_SPLASH_URL, KEY_BEGIN, KEY_END
    };
    
    public boolean save(UpdateSplashModel model) {
        boolean result = false;
        synchronized (lock) {
            // A null model leaves the stored record untouched and returns false.
            if (model != null) {
                // Clearing the table first keeps a single row even when the new splashId differs
                // from the old one.
                Database.getDatabase().delete(TABLE_NAME, null, null);
                ContentValues v = new ContentValues();
                v.put(KEY_SPLASH_ID, model.getSplashId());
                v.put(KEY_TITLE, model.getTitle());
                v.put(KEY_SUBTITLE, model.getSubtitle());
                v.put(KEY_SPLASH_URL, model.getSplashUrl());
                v.put(KEY_BEGIN, model.getBegin());
                v.put(KEY_END, model.getEnd());
                
                if (Database.getDatabase().replace(TABLE_NAME, null, v) > 0)
                    result = true;
            }
            return result;
        }
    }
    
    public UpdateSplashModel getSplashModel() {
        Cursor cursor = Database.getDatabase().query(TABLE_NAME, columns, null, null, null, null,
                "rowid", null);
        // Stays null when nothing has been saved.
        UpdateSplashModel model = null;
        if (cursor.moveToFirst()) {
            // Id, begin and end are stored as text and parsed back to int; a null or non-numeric
            // value throws NumberFormatException.
            model = new UpdateSplashModel(Integer.parseInt(cursor.getString(0)),
                    cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    Integer.parseInt(cursor.getString(4)),
                    Integer.parseInt(cursor.getString(5)));
        }
        cursor.close();
        return model;
    }
}
