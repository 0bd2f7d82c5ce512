/*
 * Random-access byte source that can read into a buffer, reposition and report its length.
 */
package me.core.app.im.cdn;

public interface SeekableSource {
    int read(byte[] data, int offset, int size);
    void seek(int offset);
    long length();
}
