package net.sf.fentalor;

/**
 * Turns an object given to Session.send into a packet.
 */
public interface PacketEncoder {

    public Packet encode(Object object);
}
