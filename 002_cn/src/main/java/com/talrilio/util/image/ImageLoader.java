package com.talrilio.util.image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.talrilio.util.digest.MessageDigestUtil;
import com.talrilio.util.log.DebugLog;
import com.talrilio.util.network.HttpClient;
import com.talrilio.util.network.Response;

/**
 * Shows images from the network or from files in ImageViews. A network image is saved once in
 * the cache folder, under the MD5 of its URL, and kept in ImageMemoryCache; loading runs off the
 * main thread.
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";
	private static final Map<String, ImageLoader> loaders = new HashMap<String, ImageLoader>();
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private final String cacheDir;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImageLoader(String cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static synchronized ImageLoader getInstance(String cacheDir) {
		ImageLoader loader = loaders.get(cacheDir);
		if (loader == null) {
			loader = new ImageLoader(cacheDir);
			loaders.put(cacheDir, loader);
		}
		return loader;
	}

	/**
	 * An http(s) address is loaded as a network image, anything else as a file path.
	 */
	public void display(Context context, String uri, ImageView view) throws IOException {
		if (uri != null && uri.startsWith("http")) {
			loadImage(context, uri, view);
		} else {
			loadLocalImage(context, uri, view);
		}
	}

	public void displayImage(Context context, String url, ImageView view) throws IOException {
		loadImage(context, url, view);
	}

	public void loadImage(Context context, final String url, final ImageView view) throws IOException {
		if (url == null || url.length() == 0) {
			return;
		}
		Bitmap cached = ImageMemoryCache.getInstance().get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				File file = new File(cacheDir, MessageDigestUtil.getMD5Str(url));
				try {
					if (!file.exists()) {
						download(url, file);
					}
				} catch (Exception e) {
					DebugLog.e(TAG, "load " + url + ": " + e);
					return;
				}
				show(url, BitmapFactory.decodeFile(file.getPath()), view);
			}
		});
	}

	public void loadLocalImage(Context context, final String path, final ImageView view) {
		if (path == null) {
			return;
		}
		Bitmap cached = ImageMemoryCache.getInstance().get(path);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				show(path, BitmapFactory.decodeFile(path), view);
			}
		});
	}

	/**
	 * A view whose String tag names another image has been reused for another row; it is left
	 * alone.
	 */
	private void show(final String key, final Bitmap bitmap, final ImageView view) {
		if (bitmap == null) {
			return;
		}
		ImageMemoryCache.getInstance().put(key, bitmap);
		handler.post(new Runnable() {
			public void run() {
				Object tag = view.getTag();
				if (!(tag instanceof String) || key.equals(tag)) {
					view.setImageBitmap(bitmap);
				}
			}
		});
	}

	private void download(String url, File file) throws Exception {
		file.getParentFile().mkdirs();
		HttpClient client = new HttpClient();
		try {
			Response response = client.get(url, null);
			if (response.getStatusCode() != 200) {
				throw new IOException("HTTP " + response.getStatusCode());
			}
			File temp = new File(file.getPath() + ".tmp");
			InputStream in = response.asStream();
			FileOutputStream out = new FileOutputStream(temp);
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			temp.renameTo(file);
		} finally {
			client.disconnect();
		}
	}
}
