package net.sf.fentalor;

/**
 * The bytes of one read or one write of a session.
 */
public interface Packet {

    public Buffer getContent();
}
