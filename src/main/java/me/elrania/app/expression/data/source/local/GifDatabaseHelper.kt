/*
 * Opens gif.db and creates the favorite_gif table with id as primary key and every column declared
 * as TEXT. SQLiteOpenHelper calls onCreate only when the database has no schema yet. onUpgrade
 * only logs the version change and leaves the table as it is.
 */
package me.elrania.app.expression.data.source.local

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.resource.LogUtil2
import me.elrania.app.expression.data.entity.GifEntity.Companion.COLUMN_COVER_URL
import me.elrania.app.expression.data.entity.GifEntity.Companion.COLUMN_CREATE_TIME
import me.elrania.app.expression.data.entity.GifEntity.Companion.COLUMN_GIF_LOCAL_PATH
import me.elrania.app.expression.data.entity.GifEntity.Companion.COLUMN_HEIGHT
import me.elrania.app.expression.data.entity.GifEntity.Companion.COLUMN_ID
import me.elrania.app.expression.data.entity.GifEntity.Companion.COLUMN_SOURCE
import me.elrania.app.expression.data.entity.GifEntity.Companion.COLUMN_URL
import me.elrania.app.expression.data.entity.GifEntity.Companion.COLUMN_WIDTH
import me.elrania.app.expression.data.entity.GifEntity.Companion.TABLE_NAME

class GifDatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase?) {
        // Numbers such as create_time, width and height go into TEXT columns, where SQLite's type
        // affinity converts them; GifCursor reads them back with getLong and getInt.
        db?.execSQL("CREATE TABLE $TABLE_NAME ($COLUMN_ID TEXT PRIMARY KEY, $COLUMN_CREATE_TIME TEXT, $COLUMN_GIF_LOCAL_PATH TEXT, $COLUMN_SOURCE TEXT, $COLUMN_URL TEXT, $COLUMN_WIDTH TEXT, $COLUMN_HEIGHT TEXT, $COLUMN_COVER_URL TEXT)")
        LogUtil2.logWithTag(this, "database", "create table")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        LogUtil2.logWithTag(this, "database", "upgrade table from $oldVersion to $newVersion")
    }

    companion object {
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade, which leaves the schema
         * unchanged.
         */
        const val DATABASE_VERSION = 1
        const val DATABASE_NAME = "gif.db"
    }
}
