package me.syvovik.app.im.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Evens out the loudness of a recorded 16-bit little-endian PCM file: the samples are scaled so
 * the loudest one reaches the target level, and the result is written to the destination file.
 */
public class TZAgc {
    private final String source;
    private final String dest;
    private int skipBytes;
    private int targetDbBelowFull = 3;

    public TZAgc(String source, String dest) {
        this.source = source;
        this.dest = dest;
    }

    /** skip header bytes are copied unchanged; the peak is set level dB below full scale. */
    public void setAgcParameter(int skip, int sampleRate, int level) {
        skipBytes = Math.max(0, skip);
        targetDbBelowFull = level;
    }

    public void process() {
        byte[] data;
        try (InputStream in = new FileInputStream(source)) {
            data = me.core.app.im.util.ToolsForImage.ReadStream(in);
        } catch (IOException e) {
            me.syvovik.app.im.log.TZLog.e("TZAgc", "read " + e);
            return;
        }
        int peak = 1;
        for (int i = skipBytes; i + 1 < data.length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
        }
        double gain = 32767 * Math.pow(10, -targetDbBelowFull / 20.0) / peak;
        for (int i = skipBytes; i + 1 < data.length; i += 2) {
            int v = (int) Math.round((short) ((data[i] & 0xff) | (data[i + 1] << 8)) * gain);
            v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
            data[i] = (byte) v;
            data[i + 1] = (byte) (v >> 8);
        }
        try (OutputStream out = new FileOutputStream(dest)) {
            out.write(data);
        } catch (IOException e) {
            me.syvovik.app.im.log.TZLog.e("TZAgc", "write " + e);
        }
    }

    public void destroy() {
    }
}
