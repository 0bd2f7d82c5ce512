/*
 * Loads GIFs from the "Giphy" and "Tensor" sources in parallel, for trending or search requests,
 * and delivers one interleaved list to the callback on the main-thread executor. loadTrending and
 * search bump requestId and clear the per-source flags, then issue one request per source. Each
 * response handler keeps the id that was current when it was issued, so responses belonging to an
 * older request are dropped by onSourceLoadedIfCurrent. The flags and result lists are shared
 * state changed only inside synchronized methods. The first current response only records its
 * outcome, and the second decides between success and failure.
 */
package gif.remote

import app.resource.LogUtil2
import gifdata.FavoriteGifsCallback
import kotlin.math.min
import me.elrania.app.expression.data.entity.GifEntity
import me.elrania.app.expression.gifsource.GifDataSource
import me.elrania.app.expression.gifsource.GifSourceFactory
import me.elrania.app.expression.util.AppExecutors
import me.dt.libok.response.callback.IResponseCallBackHandler
import okhttp3.Response

class GifRemoteDataSource: BaseRemoteSource() {
    /**
     * Latest parsed list from the "Giphy" source; it is cleared on every report from that source,
     * including a failure.
     */
    private var giphyResults: MutableList<GifEntity>
    private var giphySuccess = false
    private var giphyFailed = false
    private var tensorFailed = false
    private var tensorResults: MutableList<GifEntity>
    private var tensorSuccess = false
    /**
     * Incremented only in resetFlags under the lock, but read without it when a request is issued,
     * hence Volatile.
     */
    @Volatile
    private var requestId = 0
    /**
     * Reused buffer rebuilt by each merge; notifySuccess hands out a copy of it.
     */
    private var mergedResults: MutableList<GifEntity>
    private val giphySource: GifDataSource
    private val tensorSource: GifDataSource
    fun loadTrending(position: Int, callback: FavoriteGifsCallback) {
        // Must run before both fetches, so that both capture the new id and flags left over from a
        // previous request cannot combine with the new results.
        resetFlags()
        fetchTrendingFrom(position, giphySource, callback)
        fetchTrendingFrom(position, tensorSource, callback)
    }

    private fun fetchTrendingFrom(
        position: Int,
        source: GifDataSource,
        callback: FavoriteGifsCallback
    ) {
        // If another loadTrending or search starts before this response arrives, requestId moves
        // past id and this response is ignored.
        val id = requestId
        fetch(
            source.getGifPath(position),
            object : IResponseCallBackHandler {
                override fun onCancel() {}
                override fun onFailure(code: Int, message: String?) {
                    onSourceLoadedIfCurrent(id, source, emptyList(), callback, false, message)
                }

                override fun onFinish() {}
                override fun onProgress(l: Long, l1: Long) {}
                override fun onStart() {}
                override fun onSuccess(response: Response?) {
                    // A null response or body yields null rawData, which is passed as is to the
                    // source's parser.
                    val rawData = response?.body()?.string()
                    val parsedData = source.searchGifs(rawData)
                    onSourceLoadedIfCurrent(id, source, parsedData, callback)
                }
            }
        )
    }

    // Merges and reports once the other source has succeeded, or this one succeeded and the other failed;
    // reports failure only when both sources failed.
    @Synchronized
    private fun onSourceLoaded(
        source: GifDataSource,
        list: List<GifEntity>,
        callback: FavoriteGifsCallback,
        loadSuccess: Boolean = true,
        message: String? = null
    ) {
        // The source is identified by its baseUrl string; a source matching neither name is never
        // recorded or reported.
        if (source.baseUrl == "Giphy") {
            giphyResults.clear()
            if (loadSuccess) {
                giphySuccess = true
                giphyResults.addAll(list)
            } else {
                giphyFailed = true
            }
            // Examples: Tensor already succeeded, so Giphy's arrival merges even if Giphy failed,
            // with an empty Giphy list. Giphy succeeded and Tensor had failed, so only Giphy
            // results are merged. Both failed, so failure is reported with the message from the
            // later failure.
            if (tensorSuccess || (loadSuccess && tensorFailed)) {
                LogUtil2.logWithTag(
                    this,
                    "GifRemoteDataSource",
                    "get giphy loadSuccess and tensor loadSuccess"
                )
                mergeResults()
                notifySuccess(callback)
            } else if (tensorFailed) {
                notifyFailure(callback, message)
                LogUtil2.logWithTag(
                    this,
                    "GifRemoteDataSource",
                    "giphy all request failed $message"
                )
            } else {
                LogUtil2.logWithTag(
                    this,
                    "GifRemoteDataSource",
                    "get giphy finish but tensor not finish"
                )
            }
        } else if (source.baseUrl == "Tensor") {
            tensorResults.clear()
            if (loadSuccess) {
                tensorSuccess = true
                tensorResults.addAll(list)
            } else {
                tensorFailed = true
            }
            // Mirror of the Giphy branch with the roles swapped.
            if (giphySuccess || (loadSuccess && giphyFailed)) {
                LogUtil2.logWithTag(
                    this,
                    "GifRemoteDataSource",
                    "get tensor loadSuccess and giphy loadSuccess"
                )
                mergeResults()
                notifySuccess(callback)
            } else if (giphyFailed) {
                notifyFailure(callback, message)
                LogUtil2.logWithTag(
                    this,
                    "GifRemoteDataSource",
                    "tensor all request failed $message"
                )
            } else {
                LogUtil2.logWithTag(
                    this,
                    "GifRemoteDataSource",
                    "get tensor finish but giphpy not finish"
                )
            }
        }
    }

    /**
     * Interleaves the two lists and then appends the longer list's tail. Example: Giphy [g0,g1,g2]
     * and Tensor [t0] give min 1; the loop adds g0 and t0, leaving lastIndex 0; then g1 and g2 are
     * added, giving g0,t0,g1,g2. If one list is empty, lastIndex stays -1 and the whole other list
     * is appended.
     */
    private fun mergeResults(): List<Any?> {
        mergedResults.clear()
        val min = min(giphyResults.size, tensorResults.size)
        var lastIndex = -1
        for (i in 0 until min) {
            mergedResults.add(giphyResults[i])
            mergedResults.add(tensorResults[i])
            lastIndex = i
        }
        if (giphyResults.size > min) {
            if (lastIndex == -1) {
                mergedResults.addAll(giphyResults)
            } else {
                mergedResults.addAll(giphyResults.subList(lastIndex + 1, giphyResults.size))
            }
        }
        if (tensorResults.size > min) {
            if (lastIndex == -1) {
                mergedResults.addAll(tensorResults)
            } else {
                mergedResults.addAll(tensorResults.subList(lastIndex + 1, tensorResults.size))
            }
        }
        LogUtil2.logWithTag(this, "GifRemoteDataSource", "merge finish size ${mergedResults.size}")
        return mergedResults
    }



    private fun notifyFailure(
        callback: FavoriteGifsCallback,
        message: String?
    ) {
        // The error callback is always posted to the main-thread executor, not run on the network
        // callback's thread.
        AppExecutors.instance.mainThread.execute {
            callback.onError(message, null)
        }
    }

    private fun notifySuccess(
        callback: FavoriteGifsCallback
    ) {
        val snapshot = ArrayList(mergedResults)
        AppExecutors.instance.mainThread.execute {
            // Hands over a copy of mergedResults, so the next merge does not change it.
            callback.onSuccess(snapshot)
        }
    }

    /**
     * The id check and onSourceLoaded run under the same lock as resetFlags, so a reset cannot
     * slip in between the check and the update.
     */
    @Synchronized
    private fun onSourceLoadedIfCurrent(
        id: Int,
        source: GifDataSource,
        list: List<GifEntity>,
        callback: FavoriteGifsCallback,
        loadSuccess: Boolean = true,
        message: String? = null
    ) {
        if (id == requestId) onSourceLoaded(source, list, callback, loadSuccess, message)
    }

    @Synchronized
    private fun resetFlags() {
        // The result lists are not cleared here; each source clears its own list when it reports.
        requestId++
        giphySuccess = false
        tensorSuccess = false
        giphyFailed = false
        tensorFailed = false
    }

    /**
     * Same two-source flow as loadTrending, except each request URL is built from the query by
     * buildGifUrl.
     */
    fun search(query: String, position: Int, callback: FavoriteGifsCallback) {
        resetFlags()
        searchFrom(query, position, giphySource, callback)
        searchFrom(query, position, tensorSource, callback)
    }

    private fun searchFrom(
        query: String,
        position: Int,
        source: GifDataSource,
        callback: FavoriteGifsCallback
    ) {
        val id = requestId
        fetch(source.buildGifUrl(query, position), object : IResponseCallBackHandler {
            override fun onCancel() {}

            override fun onFailure(code: Int, message: String?) {
                onSourceLoadedIfCurrent(id, source, emptyList(), callback, false, message)
            }

            override fun onFinish() {}

            override fun onProgress(l: Long, l1: Long) {}

            override fun onStart() {}

            override fun onSuccess(response: Response?) {
                val rawData = response?.body()?.string()
                val parsedData = source.searchGifs(rawData)
                onSourceLoadedIfCurrent(id, source, parsedData, callback)
            }
        })
    }

    companion object {

    }
    /**
     * The factory keys are the same strings that onSourceLoaded compares each source's baseUrl
     * against.
     */
    init {
        giphyResults = ArrayList()
        tensorResults = ArrayList()
        mergedResults = ArrayList()
        giphySource = GifSourceFactory.create("Giphy")
        tensorSource = GifSourceFactory.create("Tensor")
    }
}
