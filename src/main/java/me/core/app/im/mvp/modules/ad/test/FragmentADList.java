package me.core.app.im.mvp.modules.ad.test;

public class FragmentADList extends androidx.fragment.app.Fragment {}
