/*
 * Gives one GlideImageLoader, created on first access and then shared.
 */
package me.elrania.app.expression.util.image

object ImageLoaderFactory {
    val imageLoader: ImageLoader
            by lazy {
              GlideImageLoader()
            }
}
