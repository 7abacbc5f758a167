package cn.evledex.mmcommon.manager;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.evledex.base.download.exception.DownloadException;
import cn.evledex.base.download.exception.FileAlreadyExistException;
import cn.evledex.base.download.exception.NoMemoryException;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.base.download.util.StorageUtils;
import cn.evledex.mmcommon.util.NetworkUtils;

import com.talrilio.util.network.HttpClient;
import com.talrilio.util.network.NetworkException;
import com.talrilio.util.network.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Downloads one app package into a ".download" temp file next to the target file. On a later run
 * it resumes that file with an HTTP Range request, and it renames the temp file to the target only
 * after a complete, uninterrupted download.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Long> {

	/**
	 * --定义成员变量-->
	 * <p>
	 * 应用信息
	 */
	private AppInfo mAppInfo;

	/**
	 * DownloadTaskListener对象
	 */
	private DownloadTaskListener mListener;

	/**
	 * File对象
	 */
	private File mFile;

	private File mTempFile;

	/**
	 * 异常对象
	 */
	private Throwable mError = null;

	/**
	 * url地址
	 */
	private URL mURL;

	/**
	 * 返回对象
	 */
	private Response mResponse;

	/**
	 * 返回输出流
	 */
	private RandomAccessFile mOutputStream;

	/**
	 * 文件总大小
	 */
	private long mTotalSize;

	private long mTempTime;
	/**
	 * 已下载大小
	 */
	private volatile long mDownloadSize;

	/**
	 * 时间戳
	 */
	private long mPreviousTime;

	/**
	 * 是否中断
	 */
	private boolean mInterrupt = false;

	/**
	 * 上次下载的文件大小
	 */
	private long mPreviousFileSize;

	/**
	 * 网络速度
	 */
	private long mNetworkSpeed;

	/**
	 * 耗时
	 */
	private long mTotalTime;

	/**
	 * 已下载比例
	 */
	private long mDownloadPercent;

	/**
	 * HttpClient
	 */
	private HttpClient mClient;

	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 静态常量
	 */
	public static final int TIME_OUT = 30000; // 30sec.
	private static final int BUFFER_SIZE = 8192; // 8KB.
	private static final String TEMP_SUFFIX = ".download";
	private static final String TAG = DownloadTask.class.getSimpleName();

	/**
	 * 时间间隔
	 */
	private static final int TIME_SPAN = 1000;

	/**
	 * Throws MalformedURLException if the app's download URL cannot be parsed. The transfer itself
	 * uses the URL string from AppInfo.
	 */
	public DownloadTask(Context ctx, AppInfo app, String path, DownloadTaskListener listener) throws MalformedURLException {
		mAppInfo = app;
		mURL = new URL(mAppInfo.getDownloadUrl());
		mListener = listener;
		String fileName = NetworkUtils.getFileNameFromAppDataIdAndVersionName(mAppInfo);
		mFile = new File(path, fileName);
		Log.i(TAG, "save to path=" + mFile.getPath());
		mTempFile = new File(path, fileName + TEMP_SUFFIX);
		mContext = ctx;
	}

	/**
	 * 获取app信息
	 *
	 * @return AppInfo
	 */
	public AppInfo getApp() {
		return mAppInfo;
	}

	/**
	 * 判断是否中断
	 *
	 * @return boolean
	 */
	public boolean isInterrupt() {
		return mInterrupt;
	}

	/**
	 * 获取下载百分比
	 *
	 * @return long
	 */
	public long getDownloadPercent() {
		return mDownloadPercent;
	}

	/**
	 * 获取下载大小
	 *
	 * @return long
	 */
	public long getDownloadSize() {
		// This run's bytes plus the bytes already in the temp file when the run began.
		return mDownloadSize + mPreviousFileSize;
	}

	/**
	 * 获取文件总大小
	 *
	 * @return long
	 */
	public long getTotalSize() {
		return mTotalSize;
	}

	/**
	 * 获取网络速度
	 *
	 * @return long
	 */
	public long getDownloadSpeed() {
		return mNetworkSpeed;
	}

	/**
	 * 获取耗时
	 *
	 * @return long
	 */
	public long getTotalTime() {
		return mTotalTime;
	}

	/**
	 * 获取File对象
	 *
	 * @return File
	 */
	public File getFile() {
		return mFile;
	}

	/**
	 * 获取DownloadTaskListener对象
	 *
	 * @return DownloadTaskListener
	 */
	public DownloadTaskListener getListener() {
		return mListener;
	}

	@Override
	protected void onPreExecute() {
		mTempTime = mPreviousTime = System.currentTimeMillis();
		if (mListener != null) {
			mListener.preDownload(this);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Two values come only from the publishProgress(0, total) call in download(), and that
		// call precedes any write, so mTotalSize is set before the percent below is computed. A
		// total of -1 means the server sent no content length, which is reported as an error.
		if (values.length > 1) {
			mTotalSize = values[1];
			if (mTotalSize == -1 && mListener != null) {
				mListener.errorDownload(this, mError);
			}

		} else {
			mTotalTime = System.currentTimeMillis() - mPreviousTime;
			mDownloadSize = values[0];
			// Example: 400 bytes resumed plus 100 new bytes of a 1000-byte file gives 50.
			mDownloadPercent = (mDownloadSize + mPreviousFileSize) * 100 / mTotalSize;
			// Bytes per millisecond for this run only, counted from onPreExecute. Integer division
			// makes any rate under 1000 bytes/s read as 0.
			mNetworkSpeed = mDownloadSize / mTotalTime;
			// Listener updates are throttled to at most one per TIME_SPAN (1000 ms).
			if (System.currentTimeMillis() - mTempTime >= TIME_SPAN) {
				mTempTime = System.currentTimeMillis();
				if (mListener != null) {
					mListener.updateProcess(this);
				}
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// The copy loop checks this flag and isCancelled() before each buffer read, so a read
		// already blocking is not cut short.
		mInterrupt = true;

	}

	@Override
	protected Long doInBackground(Void... params) {
		// -1 stays the result whenever download() throws. The exception is kept in mError for
		// onPostExecute.
		long result = -1;

		try {
			result = download();
		} catch (Exception e) {
			mError = e;
			Log.e(TAG, "Download failed." + mError.getMessage());
		} finally {
			// copy() nulls mClient after disconnecting, so this only runs when download() failed
			// before copying.
			if (mClient != null) {
				mClient.disconnect();
			}
			// The temp file opened in download() is closed after every run, copied or not.
			if (mOutputStream != null) {
				try {
					mOutputStream.close();
				} catch (IOException e) {
					// writes are not buffered, so nothing is lost
				}
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(Long result) {
		if (result == -1 || mError != null) {
			// There was an error. Inform the caller.
			if (mListener != null) {
				mListener.errorDownload(this, mError);
			}
		} else {
			if (mInterrupt) {
				// 中断下载，暂停任务
				if (mListener != null) {
					mListener.pauseDownload(this);
				}
			} else {
				// The final name appears only here, after success and no interruption. A partial
				// file always keeps the temp suffix.
				mTempFile.renameTo(mFile);

				// Success! Inform the caller.
				if (mListener != null) {
					mListener.finishDownload(this);
				}
			}
		}
	}

	/**
	 * 下载
	 *
	 * @return long
	 * @throws NetworkErrorException,
	 *             NetworkException, IOException, DownloadException
	 */
	private long download() throws NetworkErrorException, NetworkException, IOException, DownloadException {
		// Order: network check, storage check, GET, one redirect, an existing-file check, a resume
		// with Range, then the copy. The copy appends, so the resume offset must match the temp
		// file length.
		Log.v(TAG, "totalSize: " + mTotalSize);
		Log.v(TAG, "url: " + mAppInfo.getDownloadUrl());
		// 判断网络是否连接正常
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			throw new NetworkErrorException("Network blocked.");
		}

		long storage = StorageUtils.getAvailableStorage();
		Log.i(null, "storage:" + storage + " totalSize:" + mTotalSize);
		// On a fresh task mTotalSize is still 0 here, so this compares against free space only if
		// the task has run before.
		if (mTotalSize - mTempFile.length() > storage) {
			throw new NoMemoryException("SD card no memory.");
		}

		mClient = new HttpClient();
		mResponse = mClient.get(mAppInfo.getDownloadUrl(), null);
		switch (mResponse.getStatusCode()) {

		// Only one level of redirect is followed.
		case 301:
		case 302:
			mAppInfo.setDownloadUrl(mResponse.getFirstHeader("Location").getValue());
			mResponse = mClient.get(mAppInfo.getDownloadUrl(), null);

			break;
		}

		// Check if the output file already exists and is complete.
		mTotalSize = mResponse.getHttpResponse().getEntity().getContentLength();
		// A finished file of the same size stops the task through the error path with
		// FileAlreadyExistException.
		if (mFile != null && mFile.exists() && mTotalSize == mFile.length()) {
			Log.d(TAG, "Output file already exists. Skipping download.");
			throw new FileAlreadyExistException("Output file already exists. Skipping download:" + mAppInfo.getAppName());

		} else if (mTempFile != null && mTempFile.exists()) {
			// Continue from the temp file by setting the proper Range
			// parameter.
			long fileLength = mTempFile.length();

			HttpUriRequest request = mClient.createMethod("GET", mAppInfo.getDownloadUrl(), "");
			// Example: a 4096-byte temp file asks for "bytes=4096-". mTotalSize keeps the full
			// length from the first response.
			request.addHeader("Range", "bytes=" + fileLength + "-");

			// The first response is released before a new client sends the ranged request.
			mClient.disconnect();

			mClient = new HttpClient();
			mPreviousFileSize = fileLength;
			mResponse = mClient.execute(request);
			// A server that ignores the range (200, the whole file) or refuses it (416) sends no
			// partial content, so the temp file starts over from offset 0. A 416 has no body to
			// copy, so that run fails and the next one downloads from the start.
			if (mResponse.getStatusCode() != 206) {
				mPreviousFileSize = 0;
				mTempFile.delete();
			}

			Log.d(TAG, "File is not complete, download now.");
			Log.d(TAG, "File length:" + mTempFile.length() + " totalSize:" + mTotalSize);
		}
		// "rw" keeps existing temp bytes; copy() seeks to the end before writing.
		mOutputStream = new ProgressReportingRandomAccessFile(mTempFile, "rw");
		publishProgress(0, (int) mTotalSize);
		int bytesCopied = copy(mResponse.asStream(), mOutputStream);
		// Example: 4096 resumed + 5904 copied must equal 10000. The check is skipped for an
		// unknown length (-1) or after interruption.
		if ((mPreviousFileSize + bytesCopied) != mTotalSize && mTotalSize != -1 && !mInterrupt) {
			throw new IOException("Download incomplete: " + bytesCopied + " != " + mTotalSize);
		}

		Log.v(TAG, "Download completed successfully.");
		return bytesCopied;

	}

	/**
	 * @param input
	 *            The input stream from which to read the file data.
	 * @param out
	 *            A RandomAccessFile to which the file data should be appended.
	 * @return The number of bytes written, or -1 if a stream is missing.
	 */
	public int copy(InputStream input, RandomAccessFile out) throws IOException, NetworkErrorException {
		// Returns -1 if either stream is null, otherwise the bytes written in this call. It always
		// disconnects and nulls mClient and closes the input.
		int count = -1;
		// Read bytes from the input stream, and write them to the
		// file.
		if (input != null && out != null) {
			count = 0;
			int n = 0;
			byte[] buffer = new byte[BUFFER_SIZE];
			BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
			Log.v(TAG, "length" + out.length());
			try {
				long errorBlockTimePreviousTime = -1;
				out.seek(out.length());
				while (!mInterrupt && !isCancelled() && (n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
					out.write(buffer, 0, n);
					count += n;

					// 判断网络是否连接正常
					if (!NetworkUtils.isNetworkAvailable(mContext)) {
						throw new NetworkErrorException("Network blocked.");
					}

					// Stall detection: if no downloaded bytes are reported for more than TIME_OUT (30 s)
					// across reads, the copy fails with ConnectTimeoutException.
					if (mDownloadSize == 0) {
						if (errorBlockTimePreviousTime > 0) {
							if (System.currentTimeMillis() - errorBlockTimePreviousTime > TIME_OUT) {
								throw new ConnectTimeoutException("connection time out.");
							}
						} else
							errorBlockTimePreviousTime = System.currentTimeMillis();
					} else {
						errorBlockTimePreviousTime = -1; // don't forget set the previous time '-1'
					}

				}
			} finally {
				mClient.disconnect();
				mClient = null;
				in.close();
				input.close();
			}
		}
		return count;
	}

	@Override
	public boolean equals(Object object) {
		boolean b = false;
		// Tasks are equal when their AppInfo objects are equal, so there is one task per app.
		if (object != null && object instanceof DownloadTask) {
			DownloadTask dt = (DownloadTask) object;
			b = mAppInfo.equals(dt.getApp());
		}

		return b;
	}

	/**
	 * Each write publishes the running byte count for this run only. onProgressUpdate adds the
	 * resumed size itself.
	 */
	private final class ProgressReportingRandomAccessFile extends RandomAccessFile {
		private int progress = 0;

		public ProgressReportingRandomAccessFile(File file, String mode) throws FileNotFoundException {
			super(file, mode);
		}

		@Override
		public void write(byte[] buffer, int offset, int count) throws IOException {
			super.write(buffer, offset, count);
			progress += count;
			publishProgress(progress);
		}
	}
}
