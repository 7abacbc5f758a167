package net.sf.fentalor.decoder;

import net.sf.fentalor.Buffer;
import net.sf.fentalor.Packet;
import net.sf.fentalor.PacketDecoder;

/**
 * packet to byte[]
 */
public class ByteArrayDecoder implements PacketDecoder {

    public Object decode(Packet packet) {
        Buffer buffer = packet.getContent();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        return data;
    }
}
