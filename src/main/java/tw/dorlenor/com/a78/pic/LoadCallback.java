package tw.dorlenor.com.a78.pic;

/**
 * Told on the UI thread when ImageLoader has a picture: object is the Bitmap on LOAD_SUCCESS.
 */
public interface LoadCallback {
	int LOAD_SUCCESS = 0;
	int LOAD_FAIL = 1;

	void result(int status, String id, Object object);
}
