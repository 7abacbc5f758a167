package net.sf.fentalor.util;

/**
 * Socket options of the sessions. Zero keeps the platform's default.
 */
public class Configuration {

    public static int getSendBufferSize() {
        return 0;
    }

    public static int getRecvBufferSize() {
        return 0;
    }
}
