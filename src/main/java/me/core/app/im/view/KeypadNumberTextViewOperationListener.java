/*
 * Callback kinds for context-menu actions on the keypad number field.
 */
package me.core.app.im.view;

public interface KeypadNumberTextViewOperationListener {
    enum OperationCode {
        PASTE,
        COPY,
        CUT
    }

    void onOperation(OperationCode code);
}
