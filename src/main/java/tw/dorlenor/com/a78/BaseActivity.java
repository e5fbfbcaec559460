package tw.dorlenor.com.a78;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's screens: each one is on AppMakerApplication's activity stack while it exists.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppMakerApplication.activityStack.add(this);
	}

	@Override
	protected void onDestroy() {
		AppMakerApplication.activityStack.remove(this);
		super.onDestroy();
	}
}
