/*
 * Gson-mapped shape of the GIF JSON that TensorSource parses: a next cursor plus results, each
 * with media entries in three sizes.
 */
package me.elrania.app.expression.gifsource

//for tensor
data class TensorGif(
    val next: String?,
    val results: List<Result>?
) {
    data class Result(
        val id: String?,
        val title: String?,
        val media: List<Media>?
    ) {
        data class Media(
            val nanogif: Gif,
            val tinygif: Gif,
            val gif: Gif
        ) {
            /**
             * dims holds the size pair read by toResolution.
             */
            data class Gif(
                val url: String,
                val preview: String,
                val size: Long,
                val dims: List<Int>
            )
        }
    }

}
