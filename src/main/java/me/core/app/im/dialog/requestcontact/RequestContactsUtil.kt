package me.core.app.im.dialog.requestcontact

import android.Manifest
import me.core.app.im.manager.DTApplication
import shared.app.im.core.dialog.contacts.RequestContactsGuideDialog
import shared.base.common.permission.PermissionUtil

/**
 * Shows the contacts guide dialog while READ_CONTACTS still has to be requested;
 * otherwise reports true to the listener right away.
 * */
fun requestContacts(scene: ContactsScene, listener: (granted: Boolean) -> Unit) {
    val activity = DTApplication.getInstance().currentResumedActivity
    // A null activity also counts as granted, because no guide dialog can be shown without one.
    if (!PermissionUtil.needsPermission(activity, Manifest.permission.READ_CONTACTS) or (activity == null)) {
        listener(true)
    } else {
        // Non-null here, since the null case always takes the first branch.
        RequestContactsGuideDialog(activity!!, scene) { granted ->
            listener(granted)
        }.show()
    }
}
