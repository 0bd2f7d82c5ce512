/*
 * Describes a favorite GIF and names the SQLite table and columns used to store it. The stored
 * columns are Resolution's fields except size, plus the entity's id, source and create time, so
 * only one resolution per GIF is kept.
 */
package me.elrania.app.expression.data.entity

data class GifEntity(
        var id: String,
        var source: String,
        // 低中高三种分辨率
        var lowResolution: Resolution?,
        var middleResolution: Resolution?,
        var highResolution: Resolution?,
        // 创建的时间戳，单位毫秒
        var createTime: Long = 0
) {
    data class Resolution(
            val url: String?,
            val width: Int,
            val height: Int,
            val size: Long,
            val coverUrl: String?,
            var localPath: String? = ""
    )

    companion object {
        const val TABLE_NAME = "favorite_gif"
        const val COLUMN_COVER_URL = "cover_url"
        const val COLUMN_CREATE_TIME = "create_time"
        const val COLUMN_HEIGHT = "height"
        const val COLUMN_WIDTH = "width"
        const val COLUMN_URL = "url"
        const val COLUMN_SOURCE = "source"
        const val COLUMN_ID = "id"
        const val COLUMN_GIF_LOCAL_PATH = "local_path"
    }
}
