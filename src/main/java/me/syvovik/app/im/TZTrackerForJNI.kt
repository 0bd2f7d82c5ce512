/*
 * Static entry points, kept from shrinking, that forward analytics events to DTEvent, with the
 * four-argument form sending an empty parameter map.
 */
package me.syvovik.app.im

import androidx.annotation.Keep

import com.dt.client.android.analytics.DTEvent

import java.util.HashMap

@Keep
object TZTrackerForJNI {
    @JvmStatic
    fun event(ec:String, ea:String, el:String, value:Int) {
        event(ec, ea, el, value, HashMap());
    }

    @JvmStatic
    fun event(ec:String, ea:String, el:String, value:Int, map:Map<String, String>) {
        DTEvent.event(ec,ea,el,value, map);
    }
}
