/*
 * Phone-linking screen for password protection, adding nothing beyond LinkSecondPhoneActivity and
 * its declared listeners.
 */
package me.core.app.im.activity;

import android.view.View;

import me.core.app.im.manager.ActivationListener;
import me.syvovik.app.im.util.DTTimer;

public class LinkPhoneForPasswordProtectionActivity extends LinkSecondPhoneActivity implements View.OnClickListener, ActivationListener, DTTimer.TimerListener {

}
