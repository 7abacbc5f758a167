package net.sf.fentalor.buffer;

import java.nio.ByteBuffer;

import net.sf.fentalor.Buffer;

public class BufferFactory {

    /**
     * A buffer of the given capacity, position 0 and limit at the capacity.
     */
    public static Buffer allocate(int capacity) {
        return new Buffer(ByteBuffer.allocate(capacity));
    }
}
