/*
 * Fixed settings shared by sender and receiver: UTF-8 for names and text, and 8 KB send chunks.
 */
package cn.evledex.android.session;

public class SessionConfig {

    public static String getCharset() {
        return "UTF-8";
    }

    public static int getBufferSize() {
        return 8 * 1024;
    }
}
