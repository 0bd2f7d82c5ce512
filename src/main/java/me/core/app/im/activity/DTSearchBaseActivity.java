package me.core.app.im.activity;

public class DTSearchBaseActivity extends DTActivity {
}
