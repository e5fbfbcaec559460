package tw.dorlenor.com.a78;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: mvn -q test-compile exec:exec. ScreenProbe starts the stub server and the launcher
 * activity under Robolectric and prints what the screen shows. Ends with System.exit, because
 * Robolectric leaves a non-daemon main thread running.
 */
public class RunOnScreen {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(ScreenProbe.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.out.println("RunOnScreen " + (result.wasSuccessful() ? "OK" : "FAILED") + " in " + result.getRunTime() + " ms");
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
