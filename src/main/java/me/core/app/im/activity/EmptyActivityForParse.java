/*
 * Activity subclass with no members of its own, adding nothing.
 */
package me.core.app.im.activity;

import android.app.Activity;

public class EmptyActivityForParse extends Activity
{
}
