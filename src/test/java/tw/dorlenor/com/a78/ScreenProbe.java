package tw.dorlenor.com.a78;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
		Intent next = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		// Follow the screens the app opens while it talks to the stub server.
		for (int screens = 0; next != null && screens < 5; screens++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			final Activity activity = Robolectric.buildActivity(cls, next).setup().get();
			System.out.println("OPENED: " + cls.getName());
			final Intent[] opened = new Intent[1];
			final long until = System.currentTimeMillis() + 20000;
			waitFor("the next screen", new Callable<Boolean>() {
				public Boolean call() {
					opened[0] = Shadows.shadowOf(activity).getNextStartedActivity();
					return opened[0] != null || System.currentTimeMillis() > until || menuShown(activity);
				}
			}, 30);
			print(activity.getWindow().getDecorView(), true);
			next = opened[0];
		}
	}

	/** The main menu has drawn its modules: nothing more opens by itself. */
	private static boolean menuShown(Activity activity) {
		View list = activity.findViewById(R.id.module_list);
		return list instanceof ListView && ((ListView) list).getAdapter() != null && ((ListView) list).getAdapter().getCount() > 0;
	}

	/** Prints the text of the views that show; rows of a list are not attached, so only their visibility counts. */
	private static void print(View v, boolean attached) {
		if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
			ListView list = (ListView) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				print(list.getAdapter().getView(i, null, list), false);
			}
		} else if (v instanceof TextView && (attached ? v.isShown() : v.getVisibility() == View.VISIBLE) && ((TextView) v).getText().length() > 0) {
			System.out.println("ON SCREEN: " + ((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), attached);
			}
		}
	}
}
