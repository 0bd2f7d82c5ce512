/*
 * Turns the current row of a favorite_gif query into a GifEntity. Each column is looked up by name
 * on every call. The single stored resolution fills the low, middle and high slots, and its size
 * is fixed at 0 because no size column exists.
 */
package me.elrania.app.expression.data.source.local

import android.database.Cursor
import android.database.CursorWrapper
import me.elrania.app.expression.data.entity.GifEntity
import me.elrania.app.expression.data.entity.GifEntity.Companion.COLUMN_COVER_URL
import me.elrania.app.expression.data.entity.GifEntity.Companion.COLUMN_CREATE_TIME
import me.elrania.app.expression.data.entity.GifEntity.Companion.COLUMN_GIF_LOCAL_PATH
import me.elrania.app.expression.data.entity.GifEntity.Companion.COLUMN_HEIGHT
import me.elrania.app.expression.data.entity.GifEntity.Companion.COLUMN_ID
import me.elrania.app.expression.data.entity.GifEntity.Companion.COLUMN_SOURCE
import me.elrania.app.expression.data.entity.GifEntity.Companion.COLUMN_URL
import me.elrania.app.expression.data.entity.GifEntity.Companion.COLUMN_WIDTH

class GifCursor(cursor: Cursor) : CursorWrapper(cursor) {

    /**
     * The cursor must already sit on a valid row; GifDao checks moveToFirst or isAfterLast before
     * calling this.
     */
    fun toGifEntity(): GifEntity {
        val id = getString(getColumnIndex(COLUMN_ID))
        val createTime = getLong(getColumnIndex(COLUMN_CREATE_TIME))
        val localPath = getString(getColumnIndex(COLUMN_GIF_LOCAL_PATH))
        val source = getString(getColumnIndex(COLUMN_SOURCE))
        val gifUrl = getString(getColumnIndex(COLUMN_URL))
        val coverUrl = getString(getColumnIndex(COLUMN_COVER_URL))
        val width = getInt(getColumnIndex(COLUMN_WIDTH))
        val height = getInt(getColumnIndex(COLUMN_HEIGHT))

        // 这里因为只保存了 Chat（缓存）文件的路径，所以需要去 Chat（缓存）里填新的值
        val resolution = GifEntity.Resolution(gifUrl, width, height, 0, coverUrl, localPath)
        // All three fields share one Resolution instance, so setting localPath through any one of
        // them changes the other two as well.
        return GifEntity(id, source, resolution, resolution, resolution, createTime)
    }
}
