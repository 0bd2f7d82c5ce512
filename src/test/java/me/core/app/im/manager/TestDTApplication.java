package me.core.app.im.manager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.mpatric.mp3agic.Mp3File;

import me.core.app.im.util.SharedPreferencesUtil;
import me.syvovik.app.im.tp.HttpStandIn;

/**
 * The manifest's application as Robolectric creates it for each test and start (it takes Test + the
 * application's name): the HTTP stand-in listens first, since creating the app already reads its
 * address (UrlConstants.SERVER) and asks it for its config. Robolectric's MediaPlayer asks the run for the
 * length of what it plays: an MP3 file's is read from the file, as the device does. Each test's application
 * gets its own preferences, so SharedPreferencesUtil's editor, kept for the process, is made anew from them.
 */
public class TestDTApplication extends DTApplication {
    @Override
    public void onCreate() {
        try {
            HttpStandIn.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ShadowMediaPlayer.setMediaInfoProvider(TestDTApplication::mp3FileInfo);
        try {
            Field editor = SharedPreferencesUtil.class.getDeclaredField("mEditor");
            editor.setAccessible(true);
            editor.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static ShadowMediaPlayer.MediaInfo mp3FileInfo(DataSource source) {
        try {
            Field path = DataSource.class.getDeclaredField("dataSource");
            path.setAccessible(true);
            return new ShadowMediaPlayer.MediaInfo((int) new Mp3File((String) path.get(source)).getLengthInMilliseconds(), 0);
        } catch (Exception notAnMp3File) {
            return null;
        }
    }
}
