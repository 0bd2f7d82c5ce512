package io.linereader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads lines from an {@link InputStream} through a byte buffer.
 *
 * <p>A line ends with "\n" or "\r\n". End of input is reported by throwing {@code EOFException};
 * the bytes of an unterminated last line are dropped.
 *
 * <p>Reading and closing synchronize on the underlying stream.
 */
public class LineReader implements Closeable {
    /**
     * Underlying byte stream, also used as the lock.
     */
    public final InputStream in;

    /**
     * Decoding charset; the constructor accepts only a charset equal to US-ASCII.
     */
    public final Charset charset;
    /**
     * Read buffer; {@code null} once the reader is closed.
     */
    public byte[] buf;
    /**
     * Next unread byte is {@code buf[pos]}.
     */
    public int pos;

    /**
     * Buffered data ends before {@code buf[limit]}.
     */
    public int limit;

    /**
     * Constructs a new {@code LineReader} with the specified capacity and charset.
     *
     * @param in      The {@code InputStream} to read bytes from.
     * @param capacity The capacity of the buffer.
     * @param charset The charset used to decode bytes.
     * @throws IllegalArgumentException if {@code capacity} is negative
     * @throws NullPointerException     if {@code in == null} or {@code charset == null}
     * @throws IllegalArgumentException if the charset is not supported
     */
    public LineReader(InputStream in, int capacity, Charset charset) {
        // Throwing null raises a NullPointerException, as documented.
        if (in == null || charset == null) {
            throw null;
        }
        if (capacity < 0){
            throw new IllegalArgumentException("capacity <= 0");
        }
        // Any charset other than US-ASCII is rejected.
        if (!charset.equals(StandardCharsets.US_ASCII)){
            throw new IllegalArgumentException("Unsupported encoding");
        }
        this.in = in;
        this.charset = charset;
        buf = new byte[capacity];
    }

    /**
     * Constructs a new {@code LineReader} with the specified charset and the default capacity.
     *
     * @param in      The {@code InputStream} to read bytes from.
     * @param charset The charset used to decode bytes.
     * @throws NullPointerException if {@code in == null} or {@code charset == null}
     * @throws IllegalArgumentException if the charset is not supported
     */
    public LineReader(InputStream in, Charset charset) {
        // Default buffer of 8192 bytes.
        this(in, 8192, charset);
    }

    /**
     * Gets the decoding {@code Charset} of the given reader.
     *
     * @return the {@code Charset}.
     */
    public static Charset getCharset(LineReader reader) {
        return reader.charset;
    }

    /**
     * Overwrites the buffer from index 0 and resets pos and limit, so unread bytes must be copied
     * out first. At end of stream it throws EOFException and leaves pos and limit unchanged.
     */
    public final void fillBuffer() throws IOException {
        int bytesReceived = in.read(buf, 0, buf.length);
        if (bytesReceived == -1) {
            throw new EOFException();
        }
        pos = 0;
        limit = bytesReceived;
    }

    /**
     * Closes the reader and the underlying stream.
     */
    @Override
    public void close() throws IOException {
        // Idempotent: a null buf marks the reader closed, so the stream is closed only once.
        synchronized (in) {
            if (buf != null) {
                buf = null;
                in.close();
            }
        }
    }

    /**
     * Read a line from the input stream.
     *
     * This method may read from the underlying stream and block until a whole terminated line is available.
     *
     * @return the contents of the line with the ending {@code \n} or {@code \r\n} removed.
     * @throws IOException if the reader is closed or some other I/O error occurs.
     * @throws EOFException if the end of input is reached before a line end
     */
    public String readLine() throws IOException {
        // Locks on the stream so readLine and close never interleave.
        synchronized (in) {
            if (buf == null) {
                throw new IOException("LineReader is closed");
            }

            // Look for a line end in the buffered data first
            if (pos >= this.limit) {
                fillBuffer();
            }
            for (int i = pos; i != limit; ++i) {
                if (buf[i] == '\n') {
                    // A '\r' is stripped only if it lies inside the line. For example, with buffer
                    // "ab\r\n" and pos 0, '\n' is at 3, endOffset is 2 and the result is "ab".
                    int endOffset = (i != pos && buf[i - 1] == '\r')?i-1 : i;
                    String res = new String(buf, pos, endOffset - pos, getCharset(this).name());
                    pos = i + 1;
                    return res;
                }
            }

            // Otherwise accumulate the line across buffer refills
            ByteArrayOutputStream out = new ByteArrayOutputStream(80 + (limit - pos)) {
                // Decodes the accumulated bytes without a trailing '\r'
                @Override
                public String toString() {
                    // Drops a '\r' that ended one fill when the '\n' arrived in the next. For
                    // example, "ab\r" followed by "\n" gives "ab".
                    int newCount = count > 0 && buf[count-1] == '\r' ? count-1: count;
                    try {
                        return new String(buf, 0, newCount, getCharset(LineReader.this).name());
                    } catch (UnsupportedEncodingException e) {
                        // toString cannot throw checked exceptions, so the error is rethrown
                        // unchecked.
                        throw new AssertionError(e);
                    }
                }
            };

            // Ends only by returning on '\n', or on EOFException from fillBuffer, which discards
            // the bytes gathered in out.
            while(true) {
                // Keep the unterminated part of the buffer
                out.write(buf, pos, limit - pos);
                // Read the data
                limit = -1;
                // If this throws, limit stays -1, so the next readLine refills instead of
                // rescanning stale bytes.
                fillBuffer();

                // Try find the newline again
                for (int i = pos; i != limit; ++i) {
                    if (buf[i] == '\n') {
                        // Skips an empty write when '\n' is the first byte of the fill.
                        if (i != pos) {
                            out.write(buf, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }
}
