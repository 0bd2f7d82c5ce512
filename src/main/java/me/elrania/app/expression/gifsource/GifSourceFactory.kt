/*
 * Maps a source name to the GifDataSource that serves it.
 */
package me.elrania.app.expression.gifsource

abstract class GifSourceFactory{
    companion object{
        fun create(sourceName: String): GifDataSource{
            // Any name other than the two listed falls back to TensorSource.
            return when(sourceName){
                "Tensor"-> TensorSource()
                "Giphy"-> GiphySource()
                else-> TensorSource()
            }
        }
    }
}
