package net.sf.fentalor.packet;

import java.net.SocketAddress;

import net.sf.fentalor.Buffer;
import net.sf.fentalor.Packet;

public class DefaultPacket implements Packet {
    private Buffer content;

    /**
     * @param content the bytes of the packet
     * @param address the peer the packet came from or goes to; a connected session passes null
     */
    public DefaultPacket(Buffer content, SocketAddress address) {
        this.content = content;
    }

    public Buffer getContent() {
        return content;
    }
}
