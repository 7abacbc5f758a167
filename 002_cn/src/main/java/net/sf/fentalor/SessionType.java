package net.sf.fentalor;

/**
 * The transport of a session.
 */
public enum SessionType {
    TCP
}
