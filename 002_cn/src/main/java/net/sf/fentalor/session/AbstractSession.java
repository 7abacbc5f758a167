package net.sf.fentalor.session;

import java.io.IOException;
import java.net.SocketAddress;

import net.sf.fentalor.Future;
import net.sf.fentalor.Packet;
import net.sf.fentalor.PacketDecoder;
import net.sf.fentalor.PacketEncoder;
import net.sf.fentalor.Session;
import net.sf.fentalor.SessionHandler;
import net.sf.fentalor.SessionType;

/**
 * The part of a session that does not depend on the transport: encoder, decoder, handler and
 * the chain that hands the transport's events to the handler.
 */
public abstract class AbstractSession implements Session {
    private PacketEncoder packetEncoder;
    private PacketDecoder packetDecoder;
    private volatile SessionHandler sessionHandler;
    private SocketAddress remoteAddress;
    private SessionFilterChain filterChain = new SessionFilterChain();

    public void setPacketEncoder(PacketEncoder encoder) {
        this.packetEncoder = encoder;
    }

    public void setPacketDecoder(PacketDecoder decoder) {
        this.packetDecoder = decoder;
    }

    public void setSessionHandler(SessionHandler handler) {
        this.sessionHandler = handler;
    }

    public void setRemoteAddress(SocketAddress address) {
        this.remoteAddress = address;
    }

    public SocketAddress getRemoteAddress() {
        return remoteAddress;
    }

    /**
     * @return the connect timeout in milliseconds
     */
    public int getSessionTimeout() {
        return 10 * 1000;
    }

    /**
     * @return the most bytes one read takes
     */
    public int getReadPacketSize() {
        return 8 * 1024;
    }

    public Future send(Object object) {
        return send(this, packetEncoder.encode(object), 0);
    }

    /**
     * Write the packet to the transport.
     */
    protected abstract Future send(Object sender, Packet packet, int priority);

    public abstract SessionType getSessionType();

    /**
     * The chain that the transport tells of its events. A session has one chain, so both
     * directions get the same.
     */
    protected SessionFilterChain getSessionFilterChain(boolean reversed) {
        return filterChain;
    }

    /**
     * Hand an exception to the handler.
     */
    protected void dispatchException(Throwable cause) {
        SessionHandler handler = sessionHandler;
        if (handler != null) {
            handler.exceptionCaught(this, cause);
        }
    }

    /**
     * Hands the transport's events to the session handler.
     */
    protected class SessionFilterChain {

        /**
         * A packet was received: decode it and hand it to the handler. An IOException of the
         * handler goes back to the transport, which closes the session; others are dispatched.
         */
        public void packetReceived(Packet packet) throws IOException {
            SessionHandler handler = sessionHandler;
            if (handler == null) {
                return;
            }
            Object obj = packetDecoder != null ? packetDecoder.decode(packet) : packet;
            try {
                handler.objectReceived(AbstractSession.this, obj);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                dispatchException(e);
            }
        }

        public void sessionClosed() {
            SessionHandler handler = sessionHandler;
            if (handler == null) {
                return;
            }
            try {
                handler.sessionClosed(AbstractSession.this);
            } catch (Exception e) {
                dispatchException(e);
            }
        }

        /**
         * A packet was written. The handler has no event for it.
         */
        public void packetSend(Packet packet) {
        }

        /**
         * The session was started. The handler has no event for it.
         */
        public void sessionStarted() {
        }

        /**
         * The connection could not be made in time. The handler hears of it as an exception.
         */
        public void sessionTimeout() {
        }
    }
}
