/*
 * Picks which stored resolution of a gif to use, falling back to the other sizes when the
 * preferred one is null. Chat and preview prefer the middle size, switch to low-first order when
 * that pick is larger than 1024 * 1024, and log both sizes.
 */
package mitatia

import app.resource.LogUtil2
import me.elrania.app.expression.data.entity.GifEntity

object GifResolutions {
fun pickLowResolution(gif: GifEntity): GifEntity.Resolution? {
    return when {
        gif.lowResolution != null -> gif.lowResolution
        gif.middleResolution != null -> gif.middleResolution
        else -> gif.highResolution
    }
}

fun pickMiddleResolution(gif: GifEntity): GifEntity.Resolution? {
    return when {
        gif.middleResolution != null -> gif.middleResolution
        gif.lowResolution != null -> gif.lowResolution
        else -> gif.highResolution
    }
}

/**
 * 根据文件大小动态调整分辨率
 */
@JvmStatic
fun getResolutionForChat(gif: GifEntity): GifEntity.Resolution? {
    val resolution = pickMiddleResolution(gif)

    // A null pick counts as size 0 and is returned as it is. A 2,000,000 middle size switches to
    // low-first order, which still returns the middle size if low is null.
    if ((resolution?.size ?: 0L) > 1024 * 1024) {
        LogUtil2.logMessage(
            gif,
            "middle resolution too large, use low resolution middle = ${resolution?.size} low = ${gif.lowResolution?.size}"
        )
        return pickLowResolution(gif)
    }

    return resolution
}

/**
 * 预览场景
 */
@JvmStatic
fun getResolutionForPreview(gif: GifEntity): GifEntity.Resolution? {
    return getResolutionForChat(gif)
}
}
