package tw.dorlenor.com.a78;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

/** Not a surefire test (its name does not end in Test): RunOnScreen runs it. */
public class ScreenProbe extends AppTestCase {

	@Test
	public void startLauncherAndPrintScreen() throws Exception {
		System.out.println("STUB SERVER: " + stub.base());
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		System.out.println("LAUNCHED: " + cls.getName());
		// Follow the screens the app opens while it talks to the stub server, for a few seconds.
		final long until = System.currentTimeMillis() + 8000;
		waitFor("the start", new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > until;
			}
		});
		Intent next;
		while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
			System.out.println("OPENED: " + next.getComponent().getClassName());
		}
		print(activity.getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v instanceof TextView && v.isShown()) {
			System.out.println("ON SCREEN: " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
