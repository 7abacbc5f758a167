package net.sf.fentalor;

/**
 * Turns a received packet into the object handed to the SessionHandler.
 */
public interface PacketDecoder {

    public Object decode(Packet packet);
}
