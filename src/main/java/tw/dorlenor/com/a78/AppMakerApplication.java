package tw.dorlenor.com.a78;

import android.app.Activity;
import android.app.Application;

import java.util.Stack;

/**
 * The application: keeps the stack of the app's open activities, which each one joins in onCreate
 * and leaves in onDestroy.
 */
public class AppMakerApplication extends Application {

	public static Stack<Activity> activityStack = new Stack<Activity>();
}
