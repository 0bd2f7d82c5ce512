package me.core.app.im.util;

/**
 * The app's AsyncTask: the platform one. init() is called by the app at start; the platform task
 * binds its result handler to the main thread by itself, so there is nothing to set up.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

    public static void init() {
    }
}
