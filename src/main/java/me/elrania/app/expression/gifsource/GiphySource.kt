/*
 * Builds search and trending request URLs and turns a raw JSON response into GifEntity lists.
 * searchGifs parses the text with Gson into GiphyGif, then toEntities maps each entry into three
 * resolutions through createResolution. A parse failure yields an empty list instead of an
 * exception.
 */
package me.elrania.app.expression.gifsource

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import me.elrania.app.expression.data.entity.GifEntity
import java.net.URLEncoder

class GiphySource : GifDataSource {
    companion object {}

    /**
     * Returns a source label rather than a URL, the same string that toEntities stamps on each
     * entity.
     */
    override fun getBaseUrl(): String {
        return "Giphy"
    }

    /**
     * The query is URL-encoded as UTF-8, so "cat & dog" becomes "cat+%26+dog" and cannot split the
     * query string.
     */
    override fun buildGifUrl(query: String, limit: Int): String {
        return "https://api.giphy.com/v1/gifs/search?api_key=YOUR_GIPHY_API_KEY&limit=$limit&q=${URLEncoder.encode(query, "UTF-8")}"
    }

    override fun searchGifs(json: String?): List<GifEntity> {
        val type = object : TypeToken<GiphyGif>() {}.type
        return try {
            // A null json makes fromJson return null, and because toEntities accepts a nullable
            // receiver, this gives an empty list.
            Gson().fromJson<GiphyGif>(json, type).toEntities()
        } catch (e: Exception) {
            emptyList()
        }
    }

    override fun getGifPath(limit: Int): String {
        return "https://api.giphy.com/v1/gifs/trending?api_key=YOUR_GIPHY_API_KEY&limit=$limit"
    }

    /**
     * Both sides are optional. If gif is null and preview is present, the result has url null,
     * width, height and size 0, and coverUrl taken from the preview.
     */
    fun createResolution(
        gif: GiphyGif.Data.Image.Gif?,
        preview: GiphyGif.Data.Image.GifPreview?
    ) = GifEntity.Resolution(
        url = gif?.url,
        width = gif?.width ?: 0,
        height = gif?.height ?: 0,
        size = gif?.size ?: 0,
        coverUrl = preview?.url
    )

    /**
     * Small width maps to low, normal width to middle, and original to high. Every entry is added
     * even when images is null, and a null id becomes "".
     */
    fun GiphyGif?.toEntities(): List<GifEntity> {
        return buildList {
            this@toEntities?.data?.forEach { data ->
                val small =
                    createResolution(data.images?.fixedWidthSmallGif, data.images?.fixedWidthSmallGifPreview)
                val normal =
                    createResolution(data.images?.fixedWidthGif, data.images?.fixedWidthGifPreview)
                val original =
                    createResolution(data.images?.originalGif, data.images?.originalGifPreview)
                GifEntity(
                    id = data.id ?: "",
                    source = "Giphy",
                    lowResolution = small,
                    middleResolution = normal,
                    highResolution = original
                ).also {
                    add(it)
                }
            }
        }
    }
}
