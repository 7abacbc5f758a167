/*
 * Payload carried by broadcast messages: the object that raised the event, the session involved,
 * and optionally text and a file path. Fields not given to a constructor stay null. Receive
 * handlers pass empty text for files written to disk and the decoded content for in-memory
 * receives, with the path in both cases.
 */
package cn.evledex.android.session;

import net.sf.fentalor.Session;

public class TransferInfo {

    /**
     * The server, handler or task that broadcast the event.
     */
    private Object sender;
    private Session session;
    private String text;
    private String filePath;

    public TransferInfo(Object sender, Session session) {
        this.sender = sender;
        this.session = session;
    }

    public TransferInfo(Object sender, Session session, String text) {
        this.sender = sender;
        this.session = session;
        this.text = text;
    }

    public TransferInfo(Object sender, Session session, String text, String filePath) {
        this.sender = sender;
        this.session = session;
        this.text = text;
        this.filePath = filePath;
    }

    public Session getSession() {
        return session;
    }

    public Object getSender() {
        return sender;
    }

    public void setSender(Object sender) {
        this.sender = sender;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public String toString() {
        return "TransferInfo{" +
                "sender=" + sender +
                ", session=" + session +
                ", text='" + text + '\'' +
                ", filePath='" + filePath + '\'' +
                '}';
    }

}
