/*
 * Wraps a non-null byte array as a Glide resource whose size is the array length; get returns the
 * same array, and recycle leaves it untouched.
 */
package app.io.buffer;

import me.syvovik.app.im.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

/**
 * A {@link Resource} wrapping a byte array.
 */
public class ByteArrayResource implements Resource<byte[]> {
  public final byte[] data;

  public ByteArrayResource(byte[] data) {
    this.data = Preconditions.checkNotNull(data);
  }

  @Override
  public byte[] get() {
    return data;
  }

  @Override
  public Class<byte[]> getResourceClass() {
    return byte[].class;
  }

  @Override
  public int getSize() {
    return data.length;
  }

  @Override
  public void recycle() {
    // Do nothing.
  }
}
