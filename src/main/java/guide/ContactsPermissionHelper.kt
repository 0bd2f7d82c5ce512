/*
 * Checks the current activity for the READ_CONTACTS permission. When the permission is missing, it
 * shows a RequestContactsDialog for the given scene and passes the dialog's Boolean outcome to the
 * callback. When the permission is granted or there is no current activity, the callback gets true
 * at once.
 */
package guide

import android.Manifest
import me.core.app.im.dialog.requestcontact.ContactsScene
import me.core.app.im.dialog.requestcontact.RequestContactsDialog
import me.core.app.im.manager.DTApplication
import me.elrania.app.permission.PermissionManager

object ContactsPermissionHelper {

    @JvmStatic
    fun requestContacts(scene: ContactsScene, callback: (Boolean) -> Unit) {
        val activity = DTApplication.getInstance().currentActivity
        if (activity != null && PermissionManager.isPermissionMissing(
                activity,
                Manifest.permission.READ_CONTACTS
            )
        ) {
            RequestContactsDialog(activity, scene) {
                // The dialog's result is cast to Boolean, so a value of any other type throws
                // ClassCastException.
                dispatchContactsResult(callback, it as Boolean)
            }.show()
            return
        }
        callback.invoke(true)
    }

    private fun dispatchContactsResult(callback: (Boolean) -> Unit, temp: Boolean) {
        if (temp) {
            callback.invoke(true)
        } else {
            callback.invoke(false)
        }
    }

}
