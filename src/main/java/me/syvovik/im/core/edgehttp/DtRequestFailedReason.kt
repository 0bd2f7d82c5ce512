/*
 * Records why a request failed, either as a text message or as the exception that was thrown; each
 * constructor sets at most one of the two.
 */
package me.syvovik.im.core.edgehttp

class DtRequestFailedReason {
    var reason = ""

    var errorException: Exception? = null

    constructor()

    constructor(message: String) {
        this.reason = message
    }

    constructor(errorException: Exception?) {
        this.errorException = errorException
    }

    override fun toString(): String {
        return "DtRequestFailedReason(reason='$reason', errorException=$errorException)"
    }
}
