package me.elrania.app.expression.util

import java.io.File

/** Favorites saved without a GIF id get one made from their file's name. */
object GifIdHelper {
    fun toInnerGifId(gifFileName: String?): String = File(gifFileName.orEmpty()).nameWithoutExtension
}
