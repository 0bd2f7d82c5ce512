package me.core.app.im.mvp.libs.widget;

public class CustomDialogFragment extends androidx.fragment.app.DialogFragment {}
