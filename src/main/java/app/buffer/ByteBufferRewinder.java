package app.buffer;

import androidx.annotation.NonNull;

import app.data.RecordInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferRewinder implements RecordInfo<ByteBuffer> {
  private final ByteBuffer buffer;

  public ByteBufferRewinder(ByteBuffer buffer) {
    this.buffer = buffer;
  }

  @NonNull
  @Override
  public ByteBuffer rewindAndGet() {
    ((Buffer) buffer).position(0);
    // Every call returns the same buffer, so all callers share its position.
    return buffer;
  }

  @Override
  public void cleanup() {
    // Do nothing.
  }

  public static class ByteBufferRewinderFactory implements RecordInfo.Factory<ByteBuffer> {
    @NonNull
    @Override
    public Class<ByteBuffer> getDataClass() {
      return ByteBuffer.class;
    }

    @NonNull
    @Override
    public RecordInfo<ByteBuffer> build(@NonNull ByteBuffer data) {
      return new ByteBufferRewinder(data);
    }
  }
}
