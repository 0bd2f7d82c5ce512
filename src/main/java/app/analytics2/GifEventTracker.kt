/*
 * Turns GIF favorite, send, forward and delete actions into named analytics events, each carrying
 * the GIF id and, for favorites and sends, a source label.
 */
package app.analytics2

object GifEventTracker {

    /**
     * The three favorite shortcuts differ only in the fixed source label they pass to
     * trackGifFavorite.
     */
    fun trackFavoriteFromDetail(id: String?) {
        trackGifFavorite(id, "gif_detail")
    }

    fun trackFavoriteFromChat(id: String?) {
        trackGifFavorite(id, "chat_list")
    }

    fun trackFavoriteFromSearch(id: String?) {
        trackGifFavorite(id, "search_list")
    }

    fun trackGifFavorite(id: String?, source: String) {
        AnalyticsEventLogger.logEvent("gif_favorite", mapOf("source" to source, "id" to id))
    }

    fun trackGifSend(id: String?, source: String) {
        AnalyticsEventLogger.logEvent("gif_send", mapOf("id" to id, "source" to source))
    }

    fun trackGifForward(id: String?) {
        AnalyticsEventLogger.logEvent("gif_forward", mapOf("id" to id))
    }

    fun trackGifDelete(id: String?) {
        AnalyticsEventLogger.logEvent("gif_delete", mapOf("id" to id))
    }

}
