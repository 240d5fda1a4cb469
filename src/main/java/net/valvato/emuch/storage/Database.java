/*
 * Owns the single SQLite file behind the storage helpers and hands out one shared writable
 * connection. It creates the four tables whose names and columns the helpers declare, and rebuilds
 * them when the schema version changes. createDB must run once with a Context before any helper
 * call, because getDatabase reopens the connection through the stored instance.
 */
package net.valvato.emuch.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {
    
    public static final String DB_NAME = "dz.db";
    /**
     * Raising this number makes onUpgrade drop and recreate every table on existing installs. That
     * wipes stored settings, cache, channels and splash data.
     */
    private static final int DATABASE_VERSION = 7;
    private static Database mInstance = null;
    private static SQLiteDatabase mDB = null;

    private Database(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        // Opening the database here runs onCreate or onUpgrade at once, so the tables exist before
        // createDB returns.
        mDB = super.getWritableDatabase();
    }
	public static Database createDB(Context context) {
		if (mInstance == null) {
			mInstance = new Database(context);
		}
		return mInstance;
	}

    @Override
    public void onCreate(SQLiteDatabase db) {
        initGlobalDB(db);
        initChannelDB(db);
        initCacheDB(db);
        initSplashDB(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade path is handled the same way: drop all four tables, then rebuild them
        // through onCreate.
        if (oldVersion < newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + GlobalDBHelper.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + ChannelDBHelper.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + CacheDBHelper.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + SplashDBHelper.TABLE_NAME);
            onCreate(db);
        }
    }
    
    private void initGlobalDB(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder(200);
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(GlobalDBHelper.TABLE_NAME);
        sb.append(" (");
        // The primary key on this column lets the helpers' replace calls overwrite an existing
        // entry instead of adding a second row.
        sb.append(GlobalDBHelper.KEY_KEY).append(" VARCHAR primary key,");
        sb.append(GlobalDBHelper.KEY_VALUE).append(" VARCHAR)");
        db.execSQL(sb.toString());

    }
    
    private void initChannelDB(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder(200);
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(ChannelDBHelper.TABLE_NAME);
        sb.append(" (");
        sb.append(ChannelDBHelper.KEY_CNID).append(" VARCHAR primary key,");
        sb.append(ChannelDBHelper.KEY_NAME).append(" VARCHAR)");
        db.execSQL(sb.toString());

    }
    
    private void initCacheDB(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder(200);
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(CacheDBHelper.TABLE_NAME);
        sb.append(" (");
        sb.append(CacheDBHelper.KEY_KEY).append(" VARCHAR primary key,");
        sb.append(CacheDBHelper.KEY_VALUE).append(" TEXT)");
        db.execSQL(sb.toString());
    }
    
    private void initSplashDB(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder(200);
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(SplashDBHelper.TABLE_NAME);
        sb.append(" (");
        sb.append(SplashDBHelper.KEY_SPLASH_ID).append(" VARCHAR primary key,");
        sb.append(SplashDBHelper.KEY_TITLE).append(" VARCHAR,");
        sb.append(SplashDBHelper.KEY_SUBTITLE).append(" VARCHAR,");
        sb.append(SplashDBHelper.KEY_SPLASH_URL).append(" VARCHAR,");
        sb.append(SplashDBHelper.KEY_BEGIN).append(" VARCHAR,");
        sb.append(SplashDBHelper.KEY_END).append(" VARCHAR)");
        db.execSQL(sb.toString());

    }
    
    public static SQLiteDatabase getDatabase() {
		// Reopens the connection when it was closed elsewhere; mInstance is null until createDB
		// has run.
		if(mDB==null||!mDB.isOpen())
			mDB = mInstance.getWritableDatabase();
		return mDB;
	}
}
