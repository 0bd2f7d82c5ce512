/*
 * Reads, inserts and deletes favorite GIF rows on a SQLiteDatabase that may be null; when it is
 * null, the methods return an empty list, null or 0 and write nothing. Reads wrap each cursor in
 * GifCursor and close it themselves. Inserts flatten one resolution into columns through
 * toContentValues. GifLocalDataSource calls these methods on its diskIO executor.
 */
package me.elrania.app.expression.data.source.local

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import mitatia.GifResolutions.getResolutionForChat
import app.resource.LogUtil2
import me.elrania.app.expression.data.entity.GifEntity
import me.elrania.app.expression.data.entity.GifEntity.Companion.COLUMN_COVER_URL
import me.elrania.app.expression.data.entity.GifEntity.Companion.COLUMN_CREATE_TIME
import me.elrania.app.expression.data.entity.GifEntity.Companion.COLUMN_GIF_LOCAL_PATH
import me.elrania.app.expression.data.entity.GifEntity.Companion.COLUMN_HEIGHT
import me.elrania.app.expression.data.entity.GifEntity.Companion.COLUMN_ID
import me.elrania.app.expression.data.entity.GifEntity.Companion.COLUMN_SOURCE
import me.elrania.app.expression.data.entity.GifEntity.Companion.COLUMN_URL
import me.elrania.app.expression.data.entity.GifEntity.Companion.COLUMN_WIDTH
import me.elrania.app.expression.data.entity.GifEntity.Companion.TABLE_NAME

class GifDao(private val database: SQLiteDatabase?) {

    fun getAll(): MutableList<GifEntity> {
        val currentList = mutableListOf<GifEntity>()
        // Ordered newest first by create_time; for example, rows saved at 2000 and 1000 ms come
        // back in that order.
        val cursor = database?.query(TABLE_NAME, null, null, null, null, null, "$COLUMN_CREATE_TIME DESC")
        cursor?.also {
            val cursorWrapper = GifCursor(cursor)
            // On an empty result, moveToFirst returns false and isAfterLast is already true, so
            // the loop adds nothing.
            cursorWrapper.moveToFirst()
            while (!cursorWrapper.isAfterLast) {
                currentList.add(cursorWrapper.toGifEntity())
                cursorWrapper.moveToNext()
            }
            cursor.close()
        }

        LogUtil2.logWithTag(this, TAG, "get all ${currentList.size} gifs $currentList")
        return currentList
    }

    fun getById(gifId: String): GifEntity? {
        // Only the first matching row is read; id is the primary key, so there is at most one.
        val cursor = database?.query(TABLE_NAME, null, "$COLUMN_ID = ?", arrayOf(gifId), null, null, null)
        var gif: GifEntity? = null
        cursor?.also {
            val cursorWrapper = GifCursor(cursor)
            if (cursorWrapper.moveToFirst()) {
                gif = cursorWrapper.toGifEntity()
            }
            cursor.close()
        }
        return gif
    }

    fun insert(gif: GifEntity) {
        val values = toContentValues(gif)
        // The result is only logged: SQLiteDatabase.insert returns -1 on failure, such as a
        // duplicate id, and nothing is thrown to the caller.
        val result = database?.insert(TABLE_NAME, null, values)

        LogUtil2.logWithTag(this, TAG, "insert rowId = $result $values")
    }

    fun deleteById(id: String): Int {
        val row = database?.delete(TABLE_NAME, "$COLUMN_ID = ?", arrayOf(id))
        LogUtil2.logWithTag(this, TAG, "delete $id, count = $row")
        // Returns the number of rows removed, or 0 when the database is null or no row matched.
        return row ?: 0

        // 删除 sdcard 上的文件交由上层处理
    }

    private fun toContentValues(gif: GifEntity): ContentValues {
        val values = ContentValues()
        // 保留了本地文件的信息，因此我们只记录 chat（缓存）文件的信息
        val res = getResolutionForChat(gif)
        values.put(COLUMN_ID, gif.id)
        // The value is the moment of insertion, not gif.createTime, so getAll orders favorites by
        // when they were saved.
        values.put(COLUMN_CREATE_TIME, System.currentTimeMillis())
        // If getResolutionForChat yields null, every resolution column is stored as null, while id
        // and source are still written.
        values.put(COLUMN_GIF_LOCAL_PATH, res?.localPath)
        values.put(COLUMN_SOURCE, gif.source)
        values.put(COLUMN_URL, res?.url)
        values.put(COLUMN_WIDTH, res?.width)
        values.put(COLUMN_HEIGHT, res?.height)
        values.put(COLUMN_COVER_URL, res?.coverUrl)
        return values
    }

    companion object {
        private const val TAG = "GifDao"
    }
}
