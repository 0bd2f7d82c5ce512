/*
 * Turns a DtRequestParams into a rest call command by filling in the base encoder's result. The
 * params' path becomes the API name, restCallType becomes the command tag, and the serialized
 * parameters become the API params.
 */
package me.syvovik.im.core.edgehttp

import me.syvovik.app.im.datatype.DTCommonRestCallCmd
import me.syvovik.app.im.datatype.DTRestCallBase

import me.core.app.im.restcall.RestCallEncoder

class SealRestCallEncoder : RestCallEncoder(DTRestCallBase()) {

    var restCallType: Int = 0
    private var requestParams: DtRequestParams = DtRequestParams.EMPTY

    fun setRequestParams(requestParams: DtRequestParams) {
        this.requestParams = requestParams
    }

    private fun buildParams(): String {
        return requestParams.buildEdgeRequestParams()
    }

    override fun encode(): DTCommonRestCallCmd {
        // setRequestParams must be called first, because the default EMPTY has no path and reading
        // it throws.
        super.encode().let {
            it.apiName = requestParams.path
            it.commandTag = restCallType
            it.apiParams = buildParams()
            return it
        }
    }
}
