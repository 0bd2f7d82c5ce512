package me.core.app.im.dialog.requestcontact

import android.Manifest
import me.core.app.im.manager.DTApplication
import me.elrania.app.permission.PermissionManager

/**
 * Shows the contacts guide dialog while READ_CONTACTS still has to be requested;
 * otherwise reports true to the listener right away.
 * */
fun requestContacts(scene: ContactsScene, listener: (granted: Boolean) -> Unit) {
    val activity = DTApplication.getInstance().currentActivity
    // A null activity also counts as granted, because no guide dialog can be shown without one.
    if (!PermissionManager.isPermissionMissing(activity, Manifest.permission.READ_CONTACTS) or (activity == null)) {
        listener(true)
    } else {
        // Non-null here, since the null case always takes the first branch.
        RequestContactsDialog(activity!!, scene) { granted ->
            listener(granted)
        }.show()
    }
}
