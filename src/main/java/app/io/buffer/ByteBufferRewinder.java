package app.io.buffer;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.ByteBuffer;

/**
 * A simple {@link DataRewinder} that always rewinds the given buffer to position 0.
 */
public class ByteBufferRewinder implements DataRewinder<ByteBuffer> {
  /**
   * The same buffer instance is returned on every rewind, so every caller shares its position.
   */
  public final ByteBuffer buffer;

  public ByteBufferRewinder(ByteBuffer buffer) {
    this.buffer = buffer;
  }

  @Override
  public ByteBuffer rewindAndGet() {
    // Only the position goes back to 0. The limit is kept, so every rewind exposes the same
    // readable range.
    buffer.position(0);
    return buffer;
  }

  @Override
  public void cleanup() {
    // Do nothing.
  }

  /**
   * Factory for producing ByteBufferRewinders from ByteBuffers.
   */
  public static class Factory implements DataRewinder.Factory<ByteBuffer> {
    @Override
    public DataRewinder<ByteBuffer> build(ByteBuffer data) {
      return createRewinder(data);
    }

    /**
     * Wraps the given buffer as it is. Rewinders built from one buffer share its state.
     */
    public DataRewinder<ByteBuffer> createRewinder(ByteBuffer data) {
      return new ByteBufferRewinder(data);
    }

    @Override
    public Class<ByteBuffer> getDataClass() {
      return ByteBuffer.class;
    }
  }
}
