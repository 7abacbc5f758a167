/*
 * Reassembles files sent over a byte stream and writes each one under a temp directory. Each file
 * arrives as a 4-byte name length, the name bytes, an 8-byte content length and then the content.
 * objectReceived parses that framing across arbitrary chunk boundaries, keeping unparsed bytes in
 * remainData and the current file's progress in fileName, fileLength and fileReadCount. The start
 * and completion of each file are broadcast through MMApplication, and closeStream resets the
 * per-file state between files.
 */
package cn.evledex.android.session;

import android.util.Log;

import cn.evledex.android.MMApplication;
import cn.evledex.android.util.ByteUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.sf.fentalor.Session;
import net.sf.fentalor.SessionHandlerAdapter;

/** 文件接收会话处理类 */
public class FileReceivedSessionHandler extends SessionHandlerAdapter {
	public static final String TAG = "FileReceivedSessionHandler";
	public static final int LONG_SIZE = Long.SIZE / Byte.SIZE;										/* 8 */
	public static final int INT_SIZE = Integer.SIZE / Byte.SIZE;									/* 4 */
	/**
	 * A header is only parsed once at least this many bytes are buffered, one more than the two
	 * length fields together.
	 */
	public static final int MIN_HEADER_SIZE = 13;
	public static final int MAX_NAME_SIZE = 1024;	/* 文件名最长字节数，超过即拒绝，不再缓存等待 */
	String mTempDir;
	OutputStream fos;
	String absolutePath;
	private long fileReadCount;		/* 已读取文件的大小 */
	private long fileLength;			/* 文件的总长度 */
	private byte[] remainData;		/* 未处理完的二进制 */

	private String fileName;		/* 文件名 */

	public FileReceivedSessionHandler(String tempDir) {
		this.mTempDir = tempDir;
	}

	private void closeStream() {
		fileName = null;
		fileReadCount = 0;
		fileLength = 0;
		try {
			if (fos != null) {
				fos.close();
				fos = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected OutputStream createOutputStream(String fileName) throws FileNotFoundException {
		return new FileOutputStream(new File(absolutePath));
	}

	protected TransferInfo createReceivedTransInfo(Session session, String fileName) {
		TransferInfo transferInfo = new TransferInfo(this, session, "", fileName);
		return transferInfo;
	}

	@Override
	public void exceptionCaught(Session session, Throwable throwable) {
		// Drops the partial file state and the buffered bytes, so the next data is parsed as a
		// fresh header.
		closeStream();
		remainData = null;
		throwable.printStackTrace();
	}

	@Override
	public void objectReceived(Session session, Object obj) throws IOException {
		final byte[] bytes = (byte[]) obj;
		byte[] newBytes = bytes;

		// Bytes left over from the previous call come first, so a header or a file tail split
		// across chunks is rejoined.
		if (remainData != null) {
			newBytes = ByteUtils.combine(remainData, newBytes);
		}
		if (fileName != null || newBytes.length >= MIN_HEADER_SIZE) {
			// continue
		} else {
			remainData = newBytes;
			return;
		}

		// the header needs MIN_HEADER_SIZE bytes; file content may arrive in smaller chunks
		while (newBytes != null && (fileName != null || newBytes.length >= MIN_HEADER_SIZE)) {
			// offset restarts at 0 on each pass because newBytes is replaced by the leftover tail
			// whenever a file completes.
			int offset = 0;
			if (fileName == null) {
				int nameLength = ByteUtils.readInt(newBytes, offset);
				if (nameLength > MAX_NAME_SIZE) {
					throw new IOException("Invalid file name length: " + nameLength);
				}
				// If the name is incomplete, the whole buffer is kept and the header is parsed
				// again from its start on the next call.
				if (newBytes.length < INT_SIZE + nameLength) {
					remainData = newBytes;
					return;
				}

				fileName = new String(newBytes, offset + INT_SIZE, nameLength, SessionConfig.getCharset());
				offset += INT_SIZE + nameLength;

				// fileName is cleared again so that the next call re-parses the full header
				// instead of treating the buffer as file content.
				if (newBytes.length < offset + LONG_SIZE) {
					fileName = null;
					remainData = newBytes;
					return;
				}

				fileLength = ByteUtils.readLong(newBytes, offset);
				offset += LONG_SIZE;

				File tempDir = new File(mTempDir);
				if (!tempDir.exists()) {
					tempDir.mkdir();
				}
				String baseDir;
				// Reading mTempDir under the same lock as setTempDir makes the checked base and
				// the output path come from one value.
				synchronized (this) {
					baseDir = mTempDir;
					absolutePath = mTempDir + "/" + fileName;
				}
				// Rejects names that resolve outside the temp directory, such as ../x.
				if (!isInsideDir(new File(baseDir + "/"), new File(absolutePath))) {
					throw new IOException("Invalid file name: " + fileName);
				}
				fos = createOutputStream(absolutePath);
				MMApplication.broadcastMessage(SessionMessageType.FILE_RECEIVE_START, new TransferInfo(this, session, "", absolutePath));
			}

			int copyCount = newBytes.length - offset;	/* 接收到的缓存大小 */
			// Strictly greater means this chunk ends inside the file; a chunk ending exactly at
			// the file's end takes the else branch and completes it.
			if (fileLength > fileReadCount + copyCount) {
				fos.write(newBytes, offset, copyCount);
				fileReadCount += copyCount;
				remainData = null;
				break;
			} else {
				// This fits in an int because here it is at most copyCount. Example: with
				// fileLength 3, nothing read yet and 5 content bytes buffered, 3 bytes are written
				// and 2 are kept as remainData. The loop then parses those 2 bytes as the next
				// header, or leaves them for the next call if fewer than 13 are present. A
				// zero-length file completes at once.
				int remainFileByteCount = (int) (fileLength - fileReadCount);
				fos.write(newBytes, offset, remainFileByteCount);
				int remainCount = copyCount - remainFileByteCount;
				if (remainCount > 0) {
					remainData = new byte[remainCount];
					System.arraycopy(newBytes, offset + remainFileByteCount, remainData, 0, remainCount);
				} else {
					remainData = null;
				}
				newBytes = remainData;
				closeStream();
				// absolutePath still names the finished file, because closeStream does not clear
				// it.
				TransferInfo transInfo = createReceivedTransInfo(session, absolutePath);
				MMApplication.broadcastMessage(SessionMessageType.FILE_RECEIVED, transInfo);
			}
		}
	}

	@Override
	public void sessionClosed(Session session) {
		Log.d(TAG, "sessionClosed");
		MMApplication.broadcastMessage(SessionMessageType.LOST_CONNECTION, new TransferInfo(this, session));
	}

	public void setTempDir(String tempDir) {
		synchronized (this) {
			this.mTempDir = tempDir;
		}
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		// Canonical paths resolve .. and symlinks. The trailing separator stops a sibling such as
		// /tmp/ab from matching the base /tmp/a.
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
}
