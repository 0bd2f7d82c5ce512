package me.core.app.im.manager;

import java.io.IOException;
import java.io.UncheckedIOException;

import me.syvovik.app.im.tp.HttpStandIn;

/**
 * The manifest's application as Robolectric creates it for each test and start (it takes Test + the
 * application's name): the HTTP stand-in listens first, since creating the app already reads its
 * address (UrlConstants.SERVER) and asks it for its config.
 */
public class TestDTApplication extends DTApplication {
    @Override
    public void onCreate() {
        try {
            HttpStandIn.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        super.onCreate();
    }
}
