package me.core.app.im.layouts;

import me.core.app.im.activity.MainElrania;

/**
 * Abstract base holding the owning MainElrania activity. It assigns nothing itself.
 */
public abstract class BaseLayout {

   public BaseLayout() {
   }
    public MainElrania activity;
}
