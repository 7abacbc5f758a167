package net.sf.fentalor;

import java.net.SocketAddress;

/**
 * A Session is one connection to a peer. Objects given to send are turned into packets by the
 * PacketEncoder; received packets are turned into objects by the PacketDecoder and handed to the
 * SessionHandler.
 */
public interface Session {

    /**
     * Set the encoder that turns the objects given to send into packets.
     */
    public void setPacketEncoder(PacketEncoder encoder);

    /**
     * Set the decoder that turns received packets into the objects given to the handler.
     */
    public void setPacketDecoder(PacketDecoder decoder);

    /**
     * Set the handler that receives the objects and events of this session.
     */
    public void setSessionHandler(SessionHandler handler);

    /**
     * Set the address of the peer to connect to.
     */
    public void setRemoteAddress(SocketAddress address);

    /**
     * Get the address of the peer.
     */
    public SocketAddress getRemoteAddress();

    /**
     * Connect to the peer (or take over an accepted connection) and start receiving.
     */
    public Future start();

    /**
     * Close the connection.
     */
    public Future close();

    /**
     * Check the session is started
     */
    public boolean isStarted();

    /**
     * Encode the object and send it to the peer.
     */
    public Future send(Object object);
}
