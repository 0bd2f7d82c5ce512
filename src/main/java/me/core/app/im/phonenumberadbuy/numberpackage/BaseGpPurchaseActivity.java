/*
 * Declares a final activity that adds nothing to DTActivity and so behaves exactly like it.
 */
package me.core.app.im.phonenumberadbuy.numberpackage;

import me.core.app.im.activity.DTActivity;

public final class BaseGpPurchaseActivity extends DTActivity {
}
