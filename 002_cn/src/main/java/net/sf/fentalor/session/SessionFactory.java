package net.sf.fentalor.session;

import net.sf.fentalor.Session;
import net.sf.fentalor.SessionAcceptor;
import net.sf.fentalor.SessionType;
import net.sf.fentalor.session.bio.SocketSession;
import net.sf.fentalor.session.bio.SocketSessionAcceptor;

public class SessionFactory {

    /**
     * A session that connects to the remote address when started.
     */
    public static Session createSession(SessionType type) {
        return new SocketSession();
    }

    public static SessionAcceptor createSessionAcceptor(SessionType type) {
        return new SocketSessionAcceptor();
    }
}
