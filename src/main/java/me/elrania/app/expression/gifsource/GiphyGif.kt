/*
 * Describes the JSON body of a GIF search or trending response as Gson model classes, holding a
 * list of entries, paging counts and status metadata. @SerializedName maps snake_case keys onto
 * camelCase properties. Each entry's Image groups several renditions, each with an animated Gif
 * and a still GifPreview, and GiphySource pairs them into resolutions.
 */
package me.elrania.app.expression.gifsource

import com.google.gson.annotations.SerializedName

data class GiphyGif(
    val data: List<Data>?,
    val pagination: Pagination?,
    val meta: Meta?
) {
    /**
     * totalCount is a Long, while count and offset describe only the current page as Ints.
     */
    data class Pagination(
        @SerializedName("total_count")
        val totalCount: Long,
        val count: Int,
        val offset: Int
    )

    data class Data(
        val type: String?,
        val id: String?,
        val title: String?,
        val images: Image?
    ) {
        /**
         * Each rendition key maps to a Gif, and its "_still" counterpart maps to a GifPreview. Any
         * rendition absent from the JSON stays null.
         */
        data class Image(
            @SerializedName("fixed_height")
            val fixedHeightGif: Gif?,
            @SerializedName("fixed_height_still")
            val fixedHeightGifPreview: GifPreview?,
            @SerializedName("fixed_width")
            val fixedWidthGif: Gif?,
            @SerializedName("fixed_width_still")
            val fixedWidthGifPreview: GifPreview?,
            @SerializedName("fixed_width_small")
            val fixedWidthSmallGif: Gif?,
            @SerializedName("fixed_width_small_still")
            val fixedWidthSmallGifPreview: GifPreview?,
            @SerializedName("original")
            val originalGif: Gif?,
            @SerializedName("original_still")
            val originalGifPreview: GifPreview?
        ) {
            /**
             * These fields are declared non-null, but callers reach a Gif only through a nullable
             * Image property.
             */
            data class Gif(
                val url: String,
                val width: Int,
                val height: Int,
                val size: Long,
                val webp: String
            )

            data class GifPreview(
                val url: String,
                val width: Int,
                val height: Int,
            )
        }
    }

    data class Meta(
        val status: Int,
        val msg: String,
        @SerializedName("response_id")
        val responseId: String
    )
}
