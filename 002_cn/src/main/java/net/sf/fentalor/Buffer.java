package net.sf.fentalor;

import java.nio.ByteBuffer;

/**
 * A byte buffer with a position and a limit; the bytes between them are its content.
 */
public class Buffer {
    private ByteBuffer buffer;

    public Buffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * @return the number of bytes between the position and the limit
     */
    public int remaining() {
        return buffer.remaining();
    }

    /**
     * Read bytes into dst, moving the position on.
     */
    public void get(byte[] dst) {
        buffer.get(dst);
    }

    /**
     * Set the limit: the content ends there.
     */
    public void limit(int newLimit) {
        buffer.limit(newLimit);
    }

    /**
     * A view that shares the bytes of this buffer but has its own position and limit, so writing
     * through it leaves this buffer's position where it is.
     */
    public ByteBuffer asByteBuffer() {
        return buffer.duplicate();
    }
}
