package me.core.app.im.dialog;

public class ConfirmDialog extends android.app.Dialog {
    public ConfirmDialog(android.content.Context c) { super(c); }
}
