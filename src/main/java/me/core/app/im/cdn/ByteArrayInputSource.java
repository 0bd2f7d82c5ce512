/*
 * Serves a slice of an in-memory byte array as a SeekableSource through a buffered stream over
 * data from offset up to length. Here length acts as an end index, not a count: each stream is
 * built with count length - offset, so 100 bytes of data with offset 10 and length 100 yield bytes
 * 10 to 99. A seek replaces the stream with a fresh one that starts at the new index.
 */
package me.core.app.im.cdn;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import me.syvovik.app.im.log.TZLog;

public class ByteArrayInputSource implements SeekableSource
{
	public static String TAG = "DTByteArrayInputStream";

	public byte[] data;
	public int length;
	public int offset;
	public InputStream stream;

	public ByteArrayInputSource(byte[] data, int offset, int length)
	{
		this.data = data;
		this.offset = offset;
		this.length = length;
		stream = new BufferedInputStream(new ByteArrayInputStream(this.data, offset, this.length - offset));
	}

	@Override
	public int read(byte[] buffer, int offset, int size)
	{
		try
		{
			return stream.read(buffer, offset, size);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		// An I/O failure is printed and reported as zero bytes read rather than thrown.
		return 0;
	}

	@Override
	public void seek(int offset) {
		// A position at or past the end index is logged and ignored, and the current stream keeps
		// its place.
		if (offset >= length) {
			TZLog.e(TAG, String.format("seek offset(%d) > length(%d)", offset, length));
			return;
		}
		if ( offset == this.offset)
		{
			try
			{
				stream.close();
				stream = new BufferedInputStream(new ByteArrayInputStream(data, offset, length - offset));
			}catch (IOException ex){
				ex.printStackTrace();
			}
			return;
		}
		stream = new BufferedInputStream(new ByteArrayInputStream(data, offset, length - offset));
	}

	@Override
	public long length() {
		return 0;
	}
}
