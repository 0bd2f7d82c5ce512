package me.core.app.im.activity;

/**
 * Message search inside one conversation ("extra_type" 6 with "conId").
 */
public class DTSearchConversationActivity extends DTSearchActivity {
}
