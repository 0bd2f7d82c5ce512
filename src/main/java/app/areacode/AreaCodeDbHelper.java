package app.areacode;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The area code tables: US and Canadian codes with state and city, and US nearby codes. */
public class AreaCodeDbHelper extends SQLiteOpenHelper {

    public AreaCodeDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists usAreaCode (_id integer primary key autoincrement, state text, code text, city text)");
        db.execSQL("create table if not exists caAreaCode (_id integer primary key autoincrement, state text, code text, city text)");
        db.execSQL("create table if not exists usAreaCodeNearby (_id integer primary key autoincrement, code text, city text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
