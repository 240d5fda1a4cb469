/*
 * Stores app settings and login details as string key-value pairs in the globalkv table. Typed
 * getters and setters sit on top of one generic save and getValue pair. A missing key reads back
 * as the text "-1", which the integer getters parse and in some cases swap for a default. Unlike
 * the cache helper, these calls take no lock.
 */
package net.valvato.emuch.storage;

import android.content.ContentValues;
import android.database.Cursor;

public class GlobalDBHelper {
    private static final String IS_PUSH_ARTICLE = "is_push_article";
    private static final String IS_SHOW_PIC = "is_show_pic";
    /**
     * The stored key text is used exactly as spelled; changing it would orphan values already
     * saved.
     */
    private static final String CHANNEL_VER = "channle_ver";
    public static final String TABLE_NAME = "globalkv";
    public static final String KEY_KEY = "key";
    public static final String KEY_VALUE = "value";
    private static final String NOTIFY_ID = "notify_id";
    private static final String DZ_UID = "valvato_uid";
    private static final String DZ_USERNAME = "valvato_username";
    private static final String DZ_SKEY = "valvato_skey";
    private static final String DATELINE_ORDER_MOD = "dateline_order_show";

    private static GlobalDBHelper dbObj = null;

    private GlobalDBHelper() {
    }
    
    public static GlobalDBHelper getInstance() {
        if (dbObj == null) {
            dbObj = new GlobalDBHelper();
        }
        return dbObj;
    }

    private final String[] columns = {
            KEY_VALUE
    };
    
    public boolean save(String key, String value) {
        
        ContentValues v = new ContentValues();
        v.put(KEY_KEY, key);
        v.put(KEY_VALUE, value);
        boolean result = false;
        // Replace overwrites the row for an existing key, since key is the primary key.
        if (Database.getDatabase().replace(TABLE_NAME, null, v) > 0)
            result = true;
        return result;
    }
    
    public String getValue(String key) {
        String selection = KEY_KEY + "=?";
        Cursor cursor = Database.getDatabase().query(true, TABLE_NAME, columns, selection,
                new String[] { String.valueOf(key) }, null, null, null, "1");
        // Marks a missing key. Because "-1" is also a valid saved value, storing -1 reads back the
        // same as never saving.
        String value = "-1";
        if (cursor.moveToFirst())
            value = cursor.getString(0);
        cursor.close();
        
        return value;
    }
    
    public int getChannelVersion() {
        // Returns -1 before any version is saved. A stored value that is not an integer throws
        // NumberFormatException.
        return Integer.parseInt(getValue(CHANNEL_VER));
    }
    
    public boolean saveChannelVersion(int version) {
        return save(CHANNEL_VER, version + "");
    }

    public int getPicMod() {
        String pic = getValue(IS_SHOW_PIC);
        int value = Integer.parseInt(pic);
        if (value == -1)
            value = 1;//default show pic
        return value;
    }

    public boolean savePicMod(int isShowPic) {
        return save(IS_SHOW_PIC, isShowPic + "");
    }
    
    public int getOrderMod() {
        // Unlike the picture and push settings, no default replaces -1 here, so callers see -1
        // until a value is saved.
        return Integer.parseInt(getValue(DATELINE_ORDER_MOD));
    }
    
    public boolean saveOrderMod(int order) {
        return save(DATELINE_ORDER_MOD, order + "");
    }

    public int getPushMod() {
        String mod = getValue(IS_PUSH_ARTICLE);
        int value = Integer.parseInt(mod);
        if (value == -1)
            value = 1;
        return value;
    }

    public boolean savePushMod(int isPushArticle) {
        return save(IS_PUSH_ARTICLE, isPushArticle + "");
    }
    
    public int getNotifyId() {
        String mod = getValue(NOTIFY_ID);
        int value = Integer.parseInt(mod);
        if (value == -1)
            value = 0;
        return value;
    }

    public boolean saveNotifyId(int notifyId) {
        return save(NOTIFY_ID, notifyId + "");
    }
    
    public int getUid() {
        return Integer.parseInt(getValue(DZ_UID));
    }
    
    public boolean saveUid(int uid) {
        return save(DZ_UID, uid + "");
    }
    
    public String getUserName() {
        // Returns the string "-1", not null, when no name has been saved.
        return getValue(DZ_USERNAME);
    }
    
    public boolean saveUserName(String userName) {
        return save(DZ_USERNAME, userName);
    }
    
    public String getsKey() {
        return getValue(DZ_SKEY);
    }
    
    public boolean savesKey(String sKey) {
        return save(DZ_SKEY, sKey);
    }
}
