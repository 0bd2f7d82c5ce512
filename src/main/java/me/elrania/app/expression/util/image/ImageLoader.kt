package me.elrania.app.expression.util.image

import android.content.Context
import android.widget.ImageView
import java.io.File

/** Loads GIF and picture images into views, or downloads one and hands back the file. */
interface ImageLoader {
    fun loadImage(context: Context?, url: String?, imageView: ImageView, placeHolderResId: Int)

    fun loadUrlImage(context: Context?, url: String?, imageView: ImageView, placeHolderResId: Int)

    fun loadFileImage(context: Context?, filePath: File?, imageView: ImageView, placeHolderResId: Int)

    fun loadPlaceholderImage(context: Context?, imgPath: String?, imageView: ImageView, placeHolderResId: Int)

    fun loadCircleImage(context: Context?, url: String?, imageView: ImageView, placeHolderResId: Int)

    fun loadImageWithCallback(context: Context?, url: String?, callback: (File?) -> Unit)
}
