/*
 * Lets subclasses issue a GET for a URL through the shared OkHttpManager, reporting to a callback.
 */
package gif.remote

import me.dt.libok.OkHttpManager
import me.dt.libok.response.callback.IResponseCallBackHandler

abstract class BaseRemoteSource {
    fun fetch(url: String, callBack: IResponseCallBackHandler) {
        OkHttpManager.getInstance().get(url).execute(callBack)
    }
}
