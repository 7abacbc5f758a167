package net.sf.fentalor.encoder;

import net.sf.fentalor.Buffer;
import net.sf.fentalor.Packet;
import net.sf.fentalor.PacketEncoder;
import net.sf.fentalor.buffer.BufferFactory;
import net.sf.fentalor.packet.DefaultPacket;

/**
 * byte[] to packet
 */
public class ByteArrayEncoder implements PacketEncoder {

    public Packet encode(Object object) {
        byte[] data = (byte[]) object;
        Buffer buffer = BufferFactory.allocate(data.length);
        buffer.asByteBuffer().put(data);
        return new DefaultPacket(buffer, null);
    }
}
