package me.core.app.im.activity;

/**
 * Base of the number search screens.
 */
public class DTSearchBaseActivity extends DTActivity {
}
