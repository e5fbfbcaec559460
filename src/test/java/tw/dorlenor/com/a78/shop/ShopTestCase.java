package tw.dorlenor.com.a78.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.bellero.lcrmlibrary.tool.LCRMUtility;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stub.ShopApi;
import tw.dorlenor.com.a78.AppTestCase;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.view.ShoppingCertSlidingDrawer;

/**
 * The shop's tests: each runs as a fresh device (its own wmid, so its own guest cart on the stub
 * server), signed out, with the cart mode the main menu sets before it opens a shop.
 */
public abstract class ShopTestCase extends AppTestCase {

	@Rule
	public TestName mName = new TestName();

	protected String mDevice;

	@Before
	public void freshDevice() {
		mDevice = "dev-" + getClass().getSimpleName() + "-" + mName.getMethodName();
		Utility.setWMID(mDevice);
		Utility.setLoginSwitch(false);
		Utility.setIsCashFlow(false);
		LCRMUtility.setUserAccount(RuntimeEnvironment.getApplication(), null);
	}

	protected static <T extends Activity> T start(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The intent the menu, a row or a button started, started in turn. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Intent intent) throws ClassNotFoundException {
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The first TextView under root showing text, or null. */
	protected static TextView find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static TextView findWhenShown(final View root, final String text) throws Exception {
		waitFor("\"" + text + "\"", new Callable<Boolean>() {
			public Boolean call() {
				root.requestLayout();
				return find(root, text) != null;
			}
		});
		return find(root, text);
	}

	protected static void waitForText(final TextView view, final String text) throws Exception {
		waitFor("\"" + text + "\" in a text view", new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	/** Taps the cart drawer's handle and lets it slide open. */
	protected static ShoppingCertSlidingDrawer openCart(Activity screen) {
		ShoppingCertSlidingDrawer cart = (ShoppingCertSlidingDrawer) screen.findViewById(R.id.slidingDrawer1);
		if (!cart.isOpened()) {
			cart.findViewById(R.id.handle).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		return cart;
	}

	/** Picks a quantity on a goods page, taps buy, and waits for the notice and the drawer's new count. */
	protected void buy(Activity goods, int count, boolean card, String cid) throws Exception {
		((Spinner) goods.findViewById(R.id.commodity_module_count_spinner)).setSelection(count - 1);
		idle();
		ShadowToast.reset();
		goods.findViewById(R.id.commodity_module_buy).performClick();
		waitFor("the notice after buying", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		waitForText((TextView) goods.findViewById(R.id.cert_count),
				"(" + ShopApi.cartOf(card, cid, mDevice).size() + ")");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the orderer step and waits for the saved orderer details, which fill the form. */
	protected static void openOrdererStep(android.app.Activity goods) throws Exception {
		final TextView name = (TextView) goods.findViewById(R.id.mall_cert_editText1);
		name.setText("\u2026");
		goods.findViewById(R.id.order_step_one_click).performClick();
		waitFor("the orderer details", new Callable<Boolean>() {
			public Boolean call() {
				return !name.getText().toString().equals("\u2026");
			}
		});
	}
}
