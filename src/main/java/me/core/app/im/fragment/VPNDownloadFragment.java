package me.core.app.im.fragment;

public class VPNDownloadFragment extends androidx.fragment.app.Fragment {}
