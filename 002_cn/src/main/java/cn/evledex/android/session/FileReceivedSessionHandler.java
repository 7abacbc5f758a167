/*
 * Reassembles a byte stream into files framed as a 4-byte name length, the name bytes, an 8-byte
 * file length, then the content. Each call to objectReceived puts leftover bytes from the previous
 * call in front of the new chunk. If no file is open, it parses a header and opens an output
 * stream from createOutputStream, then writes body bytes until fileLength is reached. When a file
 * completes, it closes the stream, broadcasts FILE_RECEIVED and loops to parse any following bytes
 * as the next header. The fields fileName, fileLength, fileReadCount and remainData carry this
 * progress between calls, and closeStream resets them.
 */
package cn.evledex.android.session;

import android.util.Log;

import cn.evledex.android.MMApplication;
import cn.evledex.android.util.ByteUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.sf.fentalor.Session;
import net.sf.fentalor.SessionHandlerAdapter;

/**
 * 数据格式：
 * 文件名长度(4byte int)  文件名  文件长度(8byte long)  文件内容
 */
public class FileReceivedSessionHandler extends SessionHandlerAdapter {

    public static final String TAG = "FileReceivedSessionHandler";

    public static final int INT_SIZE = 4;
    public static final int LONG_SIZE = 8;

    // fileName Size(INT_SIZE)+ fileName(length) + fileSize (LONG_SIZE)

    public static final int MIN_HEADER_SIZE = INT_SIZE + 1 + LONG_SIZE; // fileName至少是1
    public static final int MAX_NAME_SIZE = 1024; // 文件名最长字节数，超过即拒绝，不再缓存等待

    private long fileLength; // 文件长度
    /**
     * Body bytes written so far for the current file; the file is complete when this reaches
     * fileLength.
     */
    private long fileReadCount; // 已经读取的长度
    /**
     * A non-null name means a header has been parsed and a file is in progress; null means the
     * next bytes start a header.
     */
    private String fileName;
    /**
     * Bytes kept between calls, either an incomplete header or bytes that follow the end of a
     * file; they go in front of the next chunk.
     */
    private byte[] remainData; // 剩余的数据

    String mTempDir; // 零时文件目录
    /**
     * Open only between a parsed header and the end of that file; sessionClosed treats non-null as
     * a partly written file.
     */
    OutputStream fos;
    /**
     * Written under the same lock as setTempDir, so a path is built from one consistent directory
     * value.
     */
    String absolutePath;

    public FileReceivedSessionHandler(String tempDir) {
        mTempDir = tempDir;
    }

    @Override
    public void objectReceived(Session session, Object obj) throws Exception {
        //断包最小处理
        byte[] data = (byte[]) obj;
        if (remainData != null)
            data = ByteUtils.combine(remainData, data);

        // While no file is open, a fragment too short for a header is stored whole and parsed once
        // more bytes arrive.
        if (fileName == null && data.length < MIN_HEADER_SIZE) {
            remainData = data;
            return;
        }

        // One chunk can hold the end of one file and the start of the next, so each pass either
        // finishes a file and continues with the leftover or breaks to wait for more data.
        while (true) {
            // 头部未解析时才需要满足最小头部长度
            if (data == null || (fileName == null && data.length < MIN_HEADER_SIZE))
                break;
            // When a file is already open, index stays 0 because every byte of the chunk is body
            // data.
            int index = 0;
            if (fileName == null) {
                int fileNameLen = ByteUtils.readInt(data, index);
                index += INT_SIZE;
                // A negative or oversized length is rejected at once; buffering would otherwise
                // wait for bytes that may never arrive.
                if (fileNameLen < 0 || fileNameLen > MAX_NAME_SIZE) {
                    remainData = null;
                    throw new IOException("Invalid file name length: " + fileNameLen);
                }
                // The name is incomplete, so the whole data, length prefix included, is kept and
                // the header is parsed again from the start next time.
                if (data.length - index < fileNameLen) {
                    remainData = data;
                    break;
                }
                fileName = new String(data, index, fileNameLen, SessionConfig.getCharset());
                index += fileNameLen;

                // The name was read but the length field is incomplete; fileName is cleared so the
                // next call reparses the whole header from the kept bytes.
                if (data.length < index + LONG_SIZE) {
                    fileName = null;
                    remainData = data;
                    break;
                }
                fileLength = ByteUtils.readLong(data, index);
                index += LONG_SIZE;
                if (fileLength < 0) {
                    fileName = null;
                    fileLength = 0;
                    remainData = null;
                    throw new IOException("Invalid file length");
                }

                // mkdir creates only the last directory level, and its result is not checked.
                File tempDir = new File(mTempDir);
                if (!tempDir.exists())
                    tempDir.mkdir();

                synchronized (this) {
                    // 只取文件名部分，防止写到暂存目录之外
                    absolutePath = mTempDir + "/" + new File(fileName).getName();
                }

                // Subclasses override this hook; the in-memory handler returns a byte buffer
                // instead of a file.
                fos = createOutputStream(absolutePath);
                MMApplication.broadcastMessage(SessionMessageType.FILE_RECEIVE_START,
                        new TransferInfo(this, session, "", absolutePath));
            }

            int length = data.length - index;
            // Example: fileLength 100, fileReadCount 40, 50 bytes available: 100 > 90, so all 50
            // are written and the file stays open; with 70 available, 60 are written and 10 remain
            // for the next header.
            if (fileLength > fileReadCount + length) {
                fos.write(data, index, length);
                fileReadCount += length;
                remainData = null;
                break;
            }
            // This is at most length here, so the int cast cannot overflow.
            int writerCount = (int) (fileLength - fileReadCount);
            fos.write(data, index, writerCount);
            int remainLen = length - writerCount;
            if (remainLen > 0) {
                remainData = new byte[remainLen];
                System.arraycopy(data, index + writerCount, remainData, 0, remainLen);
            } else {
                remainData = null;
            }
            // When nothing is left, data becomes null and the loop ends at its first check.
            data = remainData;
            // Clears fileName, so the next pass treats the leftover bytes as a new header.
            closeStream();

            TransferInfo transferInfo = createReceivedTransInfo(session, absolutePath);
            MMApplication.broadcastMessage(SessionMessageType.FILE_RECEIVED, transferInfo);
        }
    }

    /**
     * Opens a FileOutputStream on the absolutePath field, which truncates any existing file of
     * that name.
     */
    protected OutputStream createOutputStream(String filePath) throws Exception {
        return new FileOutputStream(new File(absolutePath));
    }


    /**
     * Hook for the completion message; the base version reports the path with empty text.
     */
    protected TransferInfo createReceivedTransInfo(Session session, String filePath) {
        return new TransferInfo(this, session, "", filePath);
    }

    /**
     * Resets the parse state even when no stream is open; a failing close is printed, not
     * rethrown.
     */
    private void closeStream() {
        fileName = null;
        fileLength = 0;
        fileReadCount = 0;
        try {
            if (fos != null) {
                fos.close();
                fos = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * An open stream here means a file was cut off mid-transfer, so it is closed and its partial
     * file deleted before LOST_CONNECTION is broadcast.
     */
    @Override
    public void sessionClosed(Session session) throws Exception {

        Log.d(TAG, "sessionClosed");
        if (fos != null) {
            closeStream();
            new File(absolutePath).delete();
        }
        remainData = null;
        MMApplication.broadcastMessage(SessionMessageType.LOST_CONNECTION, new TransferInfo(this, session));
    }

    /**
     * Drops the current parse state and buffered bytes, so the next data is read as a fresh
     * header.
     */
    @Override
    public void exceptionCaught(Session session, Throwable cause) {
        closeStream();
        remainData = null;
        cause.printStackTrace();
    }

    /**
     * Affects only files whose header is parsed after this call.
     */
    public void setTempDir(String tempDir) {
        synchronized (this) {
            mTempDir = tempDir;
        }
    }
}
