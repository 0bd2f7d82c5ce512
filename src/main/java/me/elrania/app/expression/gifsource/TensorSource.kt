/*
 * Builds Tenor search and trending URLs tagged with the device's Android ID, and turns a JSON
 * response into GifEntity lists. searchGifs parses into TensorGif, then toGifEntities maps each
 * result through toResolution.
 */
package me.elrania.app.expression.gifsource

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import me.elrania.app.expression.ExpressionManager
import me.elrania.app.expression.data.entity.GifEntity
import me.core.app.im.util.DTSystemContext
import app.resource.LogUtil2
import java.net.URLEncoder

class TensorSource(

) : GifDataSource {
    /**
     * Evaluated on first access, so the Android ID is read only once a URL is built.
     */
    private val annoId: String by lazy {
        DTSystemContext.getAndroidId()
    }

    val annoIdValue: String
        get() = annoId

    companion object {
    }

    override fun getBaseUrl() = "Tensor"

    /**
     * The query is URL-encoded as UTF-8, keeping spaces and symbols inside the q parameter.
     */
    override fun buildGifUrl(query: String, pageSize: Int) =
        "https://api.tenor.com/v1/search?key=YOUR_TENOR_API_KEY&anon_id=$annoIdValue&media_filter=basic&limit=$pageSize&q=${URLEncoder.encode(query, "UTF-8")}"


    /**
     * Malformed JSON makes fromJson throw; the exception is logged and the method returns the
     * empty list below.
     */
    override fun searchGifs(json: String?): List<GifEntity> {
        val typeToken = object : TypeToken<TensorGif>() {}.type
        try {
            val gif: TensorGif = Gson().fromJson<TensorGif>(json, typeToken)
            LogUtil2.logMessage(this, "tensorGif = $gif")
            return gif.toGifEntities()

        } catch (e: Exception) {
            LogUtil2.logMessage(this, "exception ${e.message}" )

        }


        return emptyList()
    }

    override fun getGifPath(pageSize: Int) =
        "https://api.tenor.com/v1/trending?key=YOUR_TENOR_API_KEY&anon_id=$annoIdValue&media_filter=basic&limit=$pageSize"

    /**
     * Needs at least two dims entries; for dims [220, 124] it passes 220 then 124 after the url,
     * otherwise null.
     */
    fun TensorGif.Result.Media.Gif.toResolution() = run {
        if (dims.size >= 2)
            return@run GifEntity.Resolution(url, dims[0], dims[1], size, preview)
        else null
    }

    /**
     * Null receiver or results give an empty list; results with null or empty media are skipped.
     * Only the first media entry's nanogif, tinygif and gif are used, and a null id becomes an
     * empty string.
     */
    fun TensorGif?.toGifEntities(): List<GifEntity> {
        var result = arrayListOf<GifEntity>()
        this?.results?.forEach {
            var mediaList = it.media
            if (mediaList?.isNotEmpty() == true) {
                var firstMedia = mediaList[0]
                var smallest = firstMedia.nanogif.toResolution()
                var small = firstMedia.tinygif.toResolution()
                var medium = firstMedia.gif.toResolution()
                result.add(
                    GifEntity(
                        id = it.id ?: "",
                        source = "Tensor",
                        lowResolution = smallest,
                        middleResolution = small,
                        highResolution = medium
                    )
                )
            }
        }
        return result
    }
}
