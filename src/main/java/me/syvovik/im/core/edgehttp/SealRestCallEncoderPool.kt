package me.syvovik.im.core.edgehttp

/** Hands out the encoder for one edge rest call; each request gets its own. */
object SealRestCallEncoderPool {
    fun obtainRestCallEncoder(): SealRestCallEncoder = SealRestCallEncoder()
}
