/*
 * Keeps channels, each a numeric id and a name, in the channels table. Lists are written with
 * saveAll and read back in insertion order by getAll, which rebuilds ChannelItem objects from each
 * row. Single channels can be saved or looked up by id, and deleteAll empties the table. Unlike
 * the cache and splash helpers, no lock guards these calls.
 */
package net.valvato.emuch.storage;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.valvato.emuch.model.submodel.ChannelItem;

public class ChannelDBHelper {

    public static final String TABLE_NAME = "channels";

    public static final String KEY_CNID = "cnId";
    public static final String KEY_NAME = "name";

    private static ChannelDBHelper dbObj = null;

    private ChannelDBHelper() {
    }

    public static ChannelDBHelper getInstance() {
        if (dbObj == null) {
            dbObj = new ChannelDBHelper();
        }
        return dbObj;
    }

    private final String[] columns = {
            KEY_CNID, KEY_NAME
    };

    public boolean save(ChannelItem channel) {

        ContentValues v = new ContentValues();
        v.put(KEY_CNID, channel.getCnId());
        v.put(KEY_NAME, channel.getName());
        boolean result = false;
        // Replace overwrites an existing row with the same cnId, so save also serves as an update.
        if (Database.getDatabase().replace(TABLE_NAME, null, v) > 0)
            result = true;
        return result;
    }

    public boolean saveAll(List<ChannelItem> channelList) {
        ContentValues v;
        boolean result = false;

        int size = channelList.size();
        for (int i = 0; i < size; i++) {
            ChannelItem channel = channelList.get(i);
            v = new ContentValues();
            v.put(KEY_CNID, channel.getCnId());
            v.put(KEY_NAME, channel.getName());
            // A plain insert returns -1 when the cnId is already present, so reloading a list over
            // existing rows needs deleteAll first.
            if (Database.getDatabase().insert(TABLE_NAME, null, v) > 0)
                result = true;
            else
                result = false;
        }
        // Only the last insert decides the result, and an empty list returns false.
        return result;

    }

    public String getChannel(int cnId) {

        String selection = KEY_CNID + "='" + cnId + "'";
        Cursor cursor = Database.getDatabase().query(true, TABLE_NAME, columns,
                selection, null, null, null, null, "1");
        // Stays null when no channel has this id.
        String value = null;
        // Column 1 is the channel's name.
        if (cursor.moveToFirst())
            value = cursor.getString(1);
        cursor.close();

        return value;
    }

    public ArrayList<ChannelItem> getAll() {
        Cursor cursor = Database.getDatabase().query(TABLE_NAME, columns, null, null, null, null,
                "rowid", null);
        ArrayList<ChannelItem> arrayChannel = new ArrayList<ChannelItem>();
        if (cursor.moveToFirst()) {
            do {
                arrayChannel.add(constructChannelItem(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayChannel;
    }
    
    private ChannelItem constructChannelItem(Cursor cursor) {
        // The cnId column is declared VARCHAR, so the id comes back as text and is parsed; a
        // non-numeric value throws NumberFormatException.
        return new ChannelItem(Integer.parseInt(cursor.getString(0)),
                cursor.getString(1));
    }
    
    public boolean deleteAll() {
        int i = Database.getDatabase().delete(TABLE_NAME, null, null);
        // Also false when the table was already empty.
        return (i > 0);
    }

}
