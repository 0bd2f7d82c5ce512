package me.core.app.im.util;

import net.lingala.zip4j.exception.ZipException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** A backup archive that could not be written is reported to the caller. */
@RunWith(RobolectricTestRunner.class)
public class ZipUtilTest {

    @Test(expected = ZipException.class)
    public void sourceThatCannotBeAddedFailsTheZip() throws Exception {
        File dir = Files.createTempDirectory("backup").toFile();
        ZipUtil.zip(new File(dir, "messages_backup.dat").getPath(), new File(dir, "1.dat").getPath(), "42");
    }
}
