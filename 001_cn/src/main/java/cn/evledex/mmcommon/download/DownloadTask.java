/*
 * Downloads the file at an AppInfo's download URL as an Android AsyncTask, writing into a
 * ".download" temp file beside the versioned target name and renaming it to the target on success.
 * doInBackground runs doDownload, which checks network and storage, follows one redirect, skips a
 * target of matching length, resumes a partial temp file with a Range request, and hands the body
 * to copyStream. Each chunk written through ProgressFile is published as a byte count, which
 * handleProgress turns into progress and speed on the UI thread. handleResult maps the result
 * code, the error and the cancelled flag to one DownloadListener callback.
 */
package cn.evledex.mmcommon.download;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.evledex.mmcommon.exception2.MmBusinessException;
import cn.evledex.mmcommon.exception2.MmException;
import cn.evledex.mmcommon.exception2.MmNetworkException;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.file.ApkUtils;
import cn.evledex.mmcommon.file.StorageUtils2;

import com.talrilio.util.log.DebugLog;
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

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 下载任务
 */

public class DownloadTask extends AsyncTask<Void,Integer,Long>{

    private final static String TAG = DownloadTask.class.getSimpleName();

    private URL url;

    private File targetFile;

    /**
     * The ProgressFile opened in doDownload; the finally block in doInBackground closes it whether
     * or not the copy finished.
     */
    private RandomAccessFile file;

    private File tempFile;

    private DownloadListener listener;

    /**
     * Time of the last onProgress call, used to limit those calls to one per second; onPreExecute
     * seeds it with the start time.
     */
    private long lastUpdateTime;

    // 下载的文件占总文件的比例
    private long progress;
    // 文件总大小
    private long totalSize;
    // 开始下载时间
    private long startTime;
    // 已经使用的时间
    private long elapsedTime;
    // 已经下载的字节数
    private volatile long downloaded;
    // 下载位置
    private long startOffset;
    // 下载速度
    private long speed;
    private AppInfo appInfo;
    private Response response;
    private Context context;
    /**
     * Shared by doDownload, copyStream and doInBackground: copyStream disconnects it and sets it
     * to null, so the finally in doInBackground only disconnects a client left open by an earlier
     * failure.
     */
    private HttpClient httpClient;
    /**
     * Set on the background thread by doInBackground and read by handleResult to choose onError.
     */
    private Throwable error = null;
    /**
     * Volatile because onCancelled writes it on the main thread while the copy loop reads it on
     * the background thread.
     */
    private volatile boolean cancelled = false;


    /**
     * @param context 上下文
     * @param appInfo 要下载的应用
     * @param savePath 保存目录
     * @param listener 下载进度 监听者
     */
    public DownloadTask(Context context, AppInfo appInfo, String savePath, DownloadListener listener) throws MalformedURLException {

        this.appInfo = appInfo;
        // Throws MalformedURLException from the constructor when the AppInfo's download URL is not
        // a valid URL.
        this.url = new URL(appInfo.getDownloadUrl());
        this.listener = listener;
        String fileName = ApkUtils.getVersionedApkFileName(appInfo);
        targetFile = new File(savePath,fileName);
        Log.i(TAG,"save to path=" + targetFile.getPath());
        // The partial file sits in the same directory as the target, so the rename in handleResult
        // stays within one directory.
        tempFile = new File(savePath,fileName + ".download");

        this.context = context;
    }

    /**
     * 下载，内容写入临时文件
     *
     * @return 本次下载的字节数
     * @throws java.io.IOException 当下载过程中出错时抛出
     */
    private long doDownload() throws NetworkErrorException, IOException, NetworkException, MmBusinessException, MmNetworkException {

        Log.v(TAG, "totalSize: " + totalSize);
    	Log.v(TAG, "url: " + appInfo.getDownloadUrl());
        if(!ApkUtils.isNetworkAvailable(context)){
            throw new NetworkErrorException("Network blocked.");
        }
        long availableStorage = StorageUtils2.getAvailableStorage();
        Log.i(null, "storage:" + availableStorage + " totalSize:" + totalSize);
        if(totalSize - tempFile.length() > availableStorage){
            throw new MmNetworkException("SD card no memory.");
        }
    	 
    	httpClient = new HttpClient();
    	response = httpClient.get(appInfo.getDownloadUrl(), null);
    	// Only one 301 or 302 hop is followed; the new URL is stored in appInfo so the Range
    	// request below asks the redirected address.
    	switch (response.getStatusCode()) {
        case HttpStatus.SC_MOVED_PERMANENTLY:
        case HttpStatus.SC_MOVED_TEMPORARILY:
        	String newUrl = response.getFirstHeader("Location").getValue();
        	appInfo.setDownloadUrl(newUrl);
            response = httpClient.get(appInfo.getDownloadUrl(), null);
            break;
        }
    	// totalSize is the full length from this non-ranged response, or -1 when the server gives
    	// none; the completeness check and progress both use it.
    	totalSize = response.getHttpResponse().getEntity().getContentLength();
    	// A finished target with the same length as the remote file ends the run with an
    	// MmBusinessException whose message doInBackground recognises to return -2 instead of -1.
    	if(targetFile != null && targetFile.exists() && totalSize == targetFile.length()){
    		DebugLog.d(TAG,"Output file already exists. Skipping download.", true);
    		appInfo.setPath(targetFile.getParent() + "/");
    		throw new MmBusinessException("Output file already exists. Skipping download:"+appInfo.getAppName());
    	}
    	
    	if(tempFile != null && tempFile.exists()){//判断文件是否有下载过，如果有，假断点续传方式继续下载
    		long readySize = tempFile.length();
    		// The first response only supplied the length; its client is disconnected and a fresh
    		// one sends a GET for the bytes after those already saved, e.g. "bytes=1000-" for a
    		// 1000-byte temp file.
    		HttpUriRequest httpUriRequest = httpClient.createMethod("GET", appInfo.getDownloadUrl(), "");
			httpUriRequest.addHeader("Range", "bytes=" + readySize + "-");
			httpClient.disconnect();
	    	httpClient = new HttpClient();
			// startOffset counts bytes already on disk so progress and the completeness check
			// include them.
			startOffset = readySize;
			response = httpClient.execute(httpUriRequest);
			// A server that ignores the range (200, the whole file) or refuses it (416) sends no
			// partial content, so the temp file starts over from offset 0.
			if (response.getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
				startOffset = 0;
				tempFile.delete();
			}
			Log.d(TAG,"File is not complete, download now.");
			Log.d(TAG,"File length:" + tempFile.length() + " totalSize:" + totalSize);
    	}
    	// Mode "rw" keeps existing content and copyStream seeks to its end, so resumed bytes are
    	// appended after the saved ones; a deleted temp file is recreated empty.
    	file = new ProgressFile(this,tempFile, "rw");
        
        // Two values mark a size report: handleProgress stores values[1] as totalSize and calls
        // onError when it is -1.
        publishProgress(0, (int) totalSize);
        // 文件输入流
        int fileSize = copyStream(response.asStream(),file) ;
        // Example: startOffset 1000 plus 500 copied bytes matches a totalSize of 1500; the check
        // is skipped when the length is unknown (-1) or the copy was cancelled.
        if (startOffset+fileSize != totalSize && totalSize != -1 && !cancelled) {
			throw new IOException("Download incomplete: " + fileSize
					+ " != " + totalSize);
		}
		Log.v(TAG, "Download completed successfully.");
		return fileSize;
    }

    private static final int BUFFER_SIZE = 1024 * 8;

    public int copyStream(InputStream input, RandomAccessFile output)
            throws NetworkErrorException, IOException {
        // Stays -1 when either stream is null; otherwise it becomes the number of bytes copied in
        // this call.
        int count = -1;
        if (input != null && output != null) {
            final int bufferSize = BUFFER_SIZE;
            final byte[] buffer = new byte[bufferSize];
            BufferedInputStream bis = new BufferedInputStream(input,
                    bufferSize);
            Log.v(TAG,"length"+output.length());
            try {
                output.seek(output.length());
                count=0;
                int n = 0;
                long connectTimeOut = -1;
                // Stops at end of stream or when either the task's own flag or AsyncTask's
                // cancellation is seen, returning the partial count.
                while (!cancelled && !isCancelled() && (n = bis.read(buffer, 0, bufferSize)) != -1) {
                    output.write(buffer, 0, n);
                    count += n;
                    // Network availability is rechecked after every chunk; losing it aborts with
                    // NetworkErrorException.
                    if(!ApkUtils.isNetworkAvailable(context)){
                        throw new NetworkErrorException("Network blocked.");
                    }
                    //检查下载连接是否超时
                    if(downloaded == 0){
                        // downloaded only changes when handleProgress runs on the main thread; if
                        // it is still 0 more than 30 seconds after the first chunk was read, the
                        // copy fails with ConnectTimeoutException, an IOException handled in
                        // doInBackground.
                        if(connectTimeOut>0){
                            if(System.currentTimeMillis()-connectTimeOut > 30*1000){
                                throw new ConnectTimeoutException("connection time out.");
                            }
                        } else {
                            connectTimeOut = System.currentTimeMillis();
                        }
                    } else {
                        // Once any progress has been recorded the timer is cleared.
                        connectTimeOut = -1;
                    }
                }
            } finally {
                // The client is disconnected and cleared even when an exception is thrown, so
                // doInBackground does not disconnect it a second time.
                this.httpClient.disconnect();
                this.httpClient = null;
                bis.close();
                input.close();
            }
        }
        return count;
    }

    /**
     * 下载进度文件，写入时发布进度
     */
    final static class ProgressFile extends RandomAccessFile {
        /**
         * Counts only bytes written by this run; startOffset is added separately when computing
         * progress.
         */
        private int bytesWritten = 0;
        final DownloadTask task;

        public ProgressFile(DownloadTask task, File file, String mode)
                throws FileNotFoundException {
            super(file, mode);
            this.task = task;
        }

        @Override
        public void write(byte b[], int off, int len) throws IOException {

            super.write(b, off, len);

            bytesWritten += len;
            // A one-element publish is treated by handleProgress as the running byte count.
            task.publishProgress(bytesWritten);
        }
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    @Override
    protected Long doInBackground(Void... params) {
        // -1 signals failure to handleResult; -2 signals the target already existed.
        long fileSize = -1;
        try {
            fileSize = doDownload();
        } catch (NetworkErrorException e) {
            error = e;
            Log.e(TAG,"Download failed."+e.getMessage());
        } catch (NetworkException e) {
            error = e;
            Log.e(TAG, "Download failed." + e.getMessage());
        } catch (IOException e) {
            error = e;
            Log.e(TAG, "Download failed." + e.getMessage());
        } catch (MmException e){
            error = e;
            Log.e(TAG, "Download failed." + e.getMessage());
            // Only the already-exists message from doDownload turns an MmException into the -2
            // result; other MmExceptions stay -1 with error set.
            if(error!=null && !TextUtils.isEmpty(error.getMessage()) && error.getMessage().contains("Output file already exists.")){
                fileSize = -2L;
            }
        } finally {
            if(httpClient!=null){
                httpClient.disconnect();
            }
            // The temp file opened in doDownload() is closed after every run, copied or not.
            if(file!=null){
                try {
                    file.close();
                } catch (IOException e) {
                    // writes are not buffered, so nothing is lost
                }
            }
        }

        return fileSize;
    }

    protected void handleResult(Long result) {
        // Checked first, because error is also set in this case and the next branch would
        // otherwise report it as a failure.
        if(result==-2){
            if(listener!=null) {
                Toast.makeText(context,appInfo.getAppName()+" 文件已经存在!",Toast.LENGTH_SHORT).show();
                listener.onSuccess(this);
            }
        } else if (result == -1 || error != null) { // 下载失败
            if (listener != null)
                listener.onError(this,error);
        } else if (cancelled) { // 下载被取消
            if (listener != null)
                listener.onCancel(this);
        } else { // 下载完毕
            // Only reached when the result is neither -1 nor -2, no error was recorded and the
            // task was not cancelled, so the temp file holds the complete download.
            tempFile.renameTo(targetFile);
            if (listener != null)
                listener.onSuccess(this);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        cancelled = true;
    }

    @Override
    protected void onCancelled(Long result) {
        // AsyncTask's onCancelled(Result) calls onCancelled(), so this also sets cancelled before
        // notifying the listener.
        super.onCancelled(result);
        if (listener != null)
            listener.onCancel(this);
    }

    @Override
    protected void onPostExecute(Long result) {
        handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        // Seeding lastUpdateTime with the start time delays the first onProgress until a second
        // has passed.
        lastUpdateTime = startTime = System.currentTimeMillis();
        if (listener != null)
            listener.onStart(this);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        handleProgress(values);
    }

    protected void handleProgress(Integer... values) {

        if(values.length>1){//设置文件长度
            totalSize = values[1];
            if(totalSize == -1 && listener != null){
                listener.onError(this,error);
            }
        } else {
            elapsedTime = System.currentTimeMillis() - startTime;
            downloaded = values[0];
            // Example: 500 bytes this run plus startOffset 1000 of a totalSize of 3000 gives
            // (1500*100)/3000 = 50 percent; the speed for 500 bytes over 250 ms is 2 bytes/ms.
            progress = (downloaded + startOffset) * 100 / totalSize;
            speed = downloaded / elapsedTime;

            // The fields update on every chunk, but the listener is told at most once per second.
            if(System.currentTimeMillis()-lastUpdateTime>=1000){
                lastUpdateTime = System.currentTimeMillis();
                if (listener != null)
                    listener.onProgress(this);
            }
        }
    }

    public boolean isStopped() {
        return cancelled;
    }

    public long getProgress() {
        return progress;
    }

    public long getDownloadedBytes() {
        // Includes bytes saved by an earlier run that this one resumed.
        return downloaded + startOffset;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /** 平均下载速度，bytes/ms */
    public long getSpeed() {
        return speed;
    }

    public File getTargetFile() {
        return targetFile;
    }


    @Override
    public boolean equals(Object o) {
        // Two tasks are equal when their AppInfo objects are equal, whatever the state of each
        // download.
        if (o == null || !(o instanceof DownloadTask)) {
            return false;
        }
        final DownloadTask other = (DownloadTask) o;
        return appInfo.equals(other.getAppInfo());
    }
}
