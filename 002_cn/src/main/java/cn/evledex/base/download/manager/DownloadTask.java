/*
 * Downloads one app's file on a background thread into a temp file beside the target, resuming
 * from the temp file's length with an HTTP Range request and renaming it to the target on success.
 * doInBackground runs download, which checks the network, reads the content length, skips the work
 * if the target already has that length, checks storage, then copies the stream. Progress flows
 * from ProgressReportingRandomAccessFile.write through publishProgress to onProgressUpdate on the
 * UI thread, which updates the size, percent and speed fields and throttles listener updates.
 * onPostExecute picks finish, error or pause from the result, mError and isInterrupt.
 */
package cn.evledex.base.download.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.evledex.base.download.exception.DownloadException;
import cn.evledex.base.download.exception.FileAlreadyExistException;
import cn.evledex.base.download.exception.NoMemoryException;
import cn.evledex.mmcommon.util.NetworkUtils;
import cn.evledex.base.download.util.StorageUtils;
import cn.evledex.mmcommon.model.AppInfo;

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

public class DownloadTask extends AsyncTask<Void, Integer, Long>{
	
	private static final String TEMP_SUFFIX = ".download";
	private static final int BUFFER_SIZE = 8192;
	private static final String TAG = DownloadTask.class.getSimpleName();
	private static final boolean DEBUG = true;
	
	// 从开始传数据有过多少时间开始计算，如果过多少时间还一直没有速度，就认为网络出现异常
	public static final int TIME_OUT = 30000;
	/**
	 * Minimum gap in milliseconds between listener progress callbacks.
	 */
	private static final int TIME_SPAN = 1000;
	
	private Context mContext;
	
	private URL mURL;
	
	private HttpClient client;
	private Response response = null;
	private File file;
	
	private AppInfo mAppInfo;
	private DownloadTaskListener listener;
	
	private File mTempFile = null;
	private RandomAccessFile outputStream = null;
	
	private Throwable mError = null;
	
	private boolean isInterrupt = false;
	
	/**
	 * Bytes written in this run only; volatile because copy reads it on the background thread
	 * while onProgressUpdate writes it on the UI thread.
	 */
	private volatile long mDownloadSize;
	private long mDownloadPercent;
	private long mNetworkSpeed;// 网速，单位是b / 毫秒
	private long mTotalTime;// 该次下载一共花费的时间
	private long mTotalSize;
	/**
	 * Bytes already in the temp file when a 206 resume starts; 0 for a fresh download.
	 */
	private long mPreviousFileSize;
	
	/**
	 * Start of this run, used for the average speed.
	 */
	private long mPreviousTime;
	/**
	 * Time of the last listener update, used to throttle updates.
	 */
	private long mTempTime;

	public AppInfo getApp() {
		return mAppInfo;
	}
	
	/**
	 * Throws MalformedURLException for an invalid download URL; target and temp file share one
	 * folder and one name, the temp one with the suffix added.
	 */
	public DownloadTask(Context context, AppInfo appInfo, String futurestudioFolder, DownloadTaskListener listener) throws MalformedURLException {
		mAppInfo = appInfo;
		mURL = new URL(mAppInfo.getDownloadUrl());
		this.listener = listener;
		
		String filename = NetworkUtils.getFileNameFromAppDataId(mAppInfo);

		file = new File(futurestudioFolder, filename);
		mTempFile = new File(futurestudioFolder, filename + TEMP_SUFFIX);
		mContext = context;
	}
	
	public boolean isInterrupt() {
		return isInterrupt;
	}
	
	public long getDownloadPercent() {
		return mDownloadPercent;
	}
	
	public long getDownloadSize() {
		return mDownloadSize + mPreviousFileSize;
	}
	
	public long getTotalSize() {
		return mTotalSize;
	}
	
	public long getDownloadSpeed() {
		return mNetworkSpeed;
	}
	
	public long getTotalTime() {
		return mTotalTime;
	}
	
	public File getFile() {
		return file;
	}
	
	public DownloadTaskListener getListener() {
		return listener;
	}
	@Override
	protected void onPreExecute() {
		// Both clocks start together, so the first listener update waits a full TIME_SPAN.
		mPreviousTime = mTempTime = System.currentTimeMillis();
		
		if (null != listener) {
			listener.preDownload(this);
		}
	}
	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (progress.length > 1) {
			mTotalSize = progress[1];
			if (mTotalSize == -1 && listener != null) {
				listener.errorDownload(this, mError);
			}
		} else {
			long currentTime = System.currentTimeMillis();
            mTotalTime = currentTime - mPreviousTime;
            mDownloadSize = progress[0];
            mDownloadPercent = (mDownloadSize + mPreviousFileSize) * 100 / mTotalSize;
            // Counts only this run's bytes: e.g. 500000 bytes over 2000 ms gives 250.
            mNetworkSpeed = mDownloadSize / mTotalTime;// 网速，单位是b / 毫秒
			if ((currentTime - mTempTime) >= TIME_SPAN) {
				mTempTime = currentTime;
				if (listener != null) {
	                listener.updateProcess(this);
				}
			}
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		isInterrupt = true;
	}
	@Override
	protected Long doInBackground(Void... params) {
		// Stays -1 when download throws, which onPostExecute treats as failure.
		long result = -1;
		
		try {
			result = download();
		} catch (Exception e) {
			mError = e;
			if (DEBUG)
				Log.e(TAG, "Download failed." + mError.getMessage());
		} finally {
			// The client is still open here only if download threw before copy, since copy
			// disconnects and nulls it.
			if (client != null) {
				client.disconnect();
			}
			// The temp file opened in download() is closed after every run, copied or not.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					// writes are not buffered, so nothing is lost
				}
			}
		}
		
		return result;
	}
	
	
	@Override
	protected void onPostExecute(Long result) {
		if (result == -1L || mError != null) {
			if (listener != null) {
				// Counted as a failure by result, but reported as finished because the target is
				// already complete.
				if (mError instanceof FileAlreadyExistException) {
					listener.finishDownload(this);
				} else {
					listener.errorDownload(this, mError);
				}
			}
		} else if (isInterrupt) {
			if (listener != null) {
				listener.pauseDownload(this);
			}
		} else {
			// 把临时文件重命名为正式文件
			mTempFile.renameTo(file);
			if (listener != null) {
				listener.finishDownload(this);
			}
		}
	}
	
	private long download() throws NetworkException, NetworkException, IOException, DownloadException {
		
		if (DEBUG)
			Log.v(TAG, "totalSize: " + mTotalSize);
		
		// The network is not available now.
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			throw new NetworkException("Network blocked.");
		}
		
		// Get the download file size.
		// 没有contentLength（如Chunked）就无法判断下载是否完整，按失败处理。
		client = new HttpClient();
		// This first full GET serves only to learn the total size.
		response = client.get(mAppInfo.getDownloadUrl(), null);
		
		mTotalSize = response.getHttpResponse().getEntity().getContentLength();
		if (mTotalSize == -1) {
			throw new DownloadException("No content length: " + mAppInfo.getDownloadUrl());
		}
		
		// File exists and download complete, skip the download task manually.
		if (file != null && file.exists() && mTotalSize == file.length()) {
			if (DEBUG)
				Log.d(TAG, "Output file already exists. Skipping download.");
			throw new FileAlreadyExistException("Output file already exists. Skipping download:" + mAppInfo.getAppName());
		}
		
		// File is not complete. So we try to continue the unfinished download task. 
		if (mTempFile != null && mTempFile.exists()) {
			long mLength = mTempFile.length();
			HttpUriRequest method = client.createMethod("GET", mAppInfo.getDownloadUrl(), "");
			// E.g. 4096 bytes already on disk sends "bytes=4096-".
			method.addHeader("Range", "bytes=" + mLength + "-");
			// The first response's connection is dropped before the range request replaces it.
			client.disconnect();
			client = new HttpClient();
			mPreviousFileSize = mLength;
			this.response = client.execute(method);
			// A server that ignores the range (200, the whole file) or refuses it (416) sends no
			// partial content, so the temp file starts over from offset 0.
			if (response.getStatusCode() != 206) {
				mPreviousFileSize = 0;
				mTempFile.delete();
			}
			
			if (DEBUG) {
				Log.d(TAG, "File is not complete, download now.");
				Log.d(TAG, "File length:" + mTempFile.length() + " totalSize:" + mTotalSize);
			}
		}
		
		long storage = StorageUtils.getAvailableStorage();
		
		Log.i(null, "storage:" + storage + " totalSize:" + mTotalSize);
		// Remaining need is total minus bytes on disk, e.g. 10 MB total with 4 MB in the temp file
		// needs 6 MB; after a non-206 delete the length is 0, so the full size is needed.
		if (mTotalSize - mTempFile.length() > storage) {
			
			throw new NoMemoryException("SD card no memory.");
		}
		
		// "rw" opens or creates without truncating, so resumed bytes are kept and copy appends
		// after them.
		outputStream = new ProgressReportingRandomAccessFile(mTempFile, "rw");
		
		publishProgress(0, (int) mTotalSize);
		
		// Streams either the first full response or the range response.
		int bytesCopied = copy(response.asStream(), outputStream);
		
		// Resumed plus copied bytes must equal the total unless interrupted, e.g. 4096 + 5904 =
		// 10000.
		if ((mPreviousFileSize + bytesCopied) != mTotalSize && mTotalSize != -1  && !isInterrupt) {
			throw new IOException("Download incomplete: " + bytesCopied + " != " + mTotalSize);
		}
		
		if (DEBUG) {
			Log.v(TAG, "Download completed successfully.");
		}
		
		// Only this run's byte count, without the resumed bytes.
		return bytesCopied;
	}
	
	/**
	 * Returns the bytes written in this call, or -1 when either stream is null.
	 */
	public int copy(InputStream input, RandomAccessFile out) throws IOException,
			NetworkException {
		if (input == null || out == null) {
			return -1;
		}

		byte[] buffer = new byte[BUFFER_SIZE];

		BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);

		if (DEBUG) {
			Log.v(TAG, "length" + out.length());
		}
		int count = 0, n = 0;
		long errorBlockTimePreviousTime = -1;
		try {
			// Seeks to the end so new data is appended after any resumed bytes.
			out.seek(out.length());
			while (!isInterrupt && (n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
				out.write(buffer, 0, n);
				count += n;
				if (!NetworkUtils.isNetworkAvailable(mContext)) {
					throw new NetworkException("Network blocked.");
				}

				// 如果已下载字节数为零的状态持续超过30秒，则断定网络已经出现故障。如果不为零。时间清零
				if (mDownloadSize == 0) {
					if (errorBlockTimePreviousTime > 0) {
						if (System.currentTimeMillis()
								- errorBlockTimePreviousTime > TIME_OUT) {
							throw new ConnectTimeoutException("connection time out.");
						}
					} else {
						errorBlockTimePreviousTime = System.currentTimeMillis();
					}
				} else {
					errorBlockTimePreviousTime = -1;
				}
			}
		} finally {
			// Runs on every outcome; clearing client keeps doInBackground from disconnecting it a
			// second time.
			client.disconnect();
			client = null;
			in.close();
			input.close();
		}
		return count;
	}
	
	private final class ProgressReportingRandomAccessFile extends RandomAccessFile {
		/**
		 * Bytes written through this file since it was opened, i.e. this run only, matching
		 * mDownloadSize.
		 */
		private int progress = 0;

		public ProgressReportingRandomAccessFile(File file, String mode)
				throws FileNotFoundException {
			super(file, mode);
		}

		@Override
		public void write(byte[] buffer, int offset, int count)
				throws IOException {
			super.write(buffer, offset, count);
			progress += count;
			// Publishes once per write, up to BUFFER_SIZE bytes each.
			publishProgress(progress);
		}
	}
}
