// Stand-in for the native LAME MP3 encoder (libmp3lame JNI), which can't be had; no MP3 encoder is served either.
// It frames the PCM as a WAV stream instead: a RIFF/WAVE header of open length, then 16-bit little-endian samples.
package me.elrania.app.im.mp3recorder;

import java.util.Arrays;

public class LameUtil {
    private static int sampleRate = 44100;
    private static int channels = 1;
    private static boolean headerWritten;

    public static void init(int inSampleRate, int inChannels, int outSampleRate, int outBitrate, int quality) {
        sampleRate = outSampleRate;
        channels = inChannels == 2 ? 2 : 1;
        headerWritten = false;
    }

    /** Writes the samples (left only for mono) into out and returns the number of bytes written. */
    public static int encode(short[] left, short[] right, int samples, byte[] out) {
        int pos = header(out);
        for (int i = 0; i < samples; i++) {
            pos = put16(out, pos, left[i]);
            if (channels == 2) {
                pos = put16(out, pos, right[i]);
            }
        }
        return pos;
    }

    /** Ends the stream with 10 ms of silence (the caller finishes only on a non-empty flush). */
    public static int flush(byte[] out) {
        int pos = header(out);
        int end = pos + sampleRate / 100 * channels * 2;
        Arrays.fill(out, pos, end, (byte) 0);
        return end;
    }

    public static void close() {
        headerWritten = false;
    }

    private static int header(byte[] out) {
        if (headerWritten) {
            return 0;
        }
        headerWritten = true;
        int pos = 0;
        pos = ascii(out, pos, "RIFF");
        pos = put32(out, pos, 0xFFFFFFFF);
        pos = ascii(out, pos, "WAVEfmt ");
        pos = put32(out, pos, 16);
        pos = put16(out, pos, 1);
        pos = put16(out, pos, channels);
        pos = put32(out, pos, sampleRate);
        pos = put32(out, pos, sampleRate * channels * 2);
        pos = put16(out, pos, channels * 2);
        pos = put16(out, pos, 16);
        pos = ascii(out, pos, "data");
        return put32(out, pos, 0xFFFFFFFF);
    }

    private static int ascii(byte[] out, int pos, String s) {
        for (int i = 0; i < s.length(); i++) {
            out[pos++] = (byte) s.charAt(i);
        }
        return pos;
    }

    private static int put16(byte[] out, int pos, int v) {
        out[pos] = (byte) v;
        out[pos + 1] = (byte) (v >> 8);
        return pos + 2;
    }

    private static int put32(byte[] out, int pos, int v) {
        return put16(out, put16(out, pos, v), v >> 16);
    }
}
