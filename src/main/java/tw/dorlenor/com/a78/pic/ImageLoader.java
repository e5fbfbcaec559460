/*
 * Loads pictures by path, caching them for the whole process. getPicBitmap first answers from the
 * static cache, which is keyed by the exact path string. Otherwise it queues a download on a pool
 * of three threads, decodes the picture, caches it if decoding worked, and posts the result to the
 * callback through a handler on the main looper.
 */
package tw.dorlenor.com.a78.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tw.dorlenor.com.a78.tool.BelleRoLog;
import tw.dorlenor.com.a78.tool.Utility;

/**
 * Loads pictures off the UI thread, keeps each one in memory by its path, and tells the callback
 * on the UI thread. A path without a scheme (such as "files/bg.png") is read from Utility.getAPIURL().
 */
public class ImageLoader {

	/**
	 * Nothing in this class removes entries, so the cache grows with each distinct path that
	 * loads. Every access locks on the map itself.
	 */
	private static final Map<String, Bitmap> mCache = new HashMap<String, Bitmap>();
	private static final ExecutorService mPool = Executors.newFixedThreadPool(3);
	private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public static void getPicBitmap(Context context, final String path, final LoadCallback callback) {
		// A null or empty path fails at once on the calling thread, not through the main handler.
		if (path == null || path.length() == 0) {
			callback.result(LoadCallback.LOAD_FAIL, path, null);
			return;
		}
		synchronized (mCache) {
			// A cache hit also answers at once on the calling thread, so callers must expect the
			// callback to run before getPicBitmap returns.
			if (mCache.containsKey(path)) {
				callback.result(LoadCallback.LOAD_SUCCESS, path, mCache.get(path));
				return;
			}
		}
		// Two calls for the same uncached path both download, and the later result replaces the
		// earlier one in the cache.
		mPool.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					// A path containing "://" is used as it stands. Any other path is appended to
					// Utility.getAPIURL().
					String url = path.contains("://") ? path : Utility.getAPIURL() + path;
					InputStream in = new URL(url).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					BelleRoLog.e("ImageLoader: " + path + " " + e);
				}
				final Bitmap result = bitmap;
				// Failed loads are not cached, so a later call for the same path tries again.
				if (result != null) {
					synchronized (mCache) {
						mCache.put(path, result);
					}
				}
				mMainHandler.post(new Runnable() {
					public void run() {
						callback.result(result != null ? LoadCallback.LOAD_SUCCESS : LoadCallback.LOAD_FAIL, path, result);
					}
				});
			}
		});
	}
}
